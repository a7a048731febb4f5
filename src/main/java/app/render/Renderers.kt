package app.render

import app.core.SourceConfig
import app.dispatch.PrintEditHelper
import app.render.input.RenderSource

/** Where a renderer draws. */
interface RenderTarget

/** The inputs of a layered render: three sources over a base, between a bottom and a top layer. */
class RenderLayers(
    val base: Any?,
    val left: Any?,
    val center: Any?,
    val right: Any?,
    val topLayer: Any?,
    val bottomLayer: Any?,
    val helper: Any?,
)

/** Draws one source configured by [config]. */
class SingleSourceRenderer(val config: SourceConfig, val helper: PrintEditHelper)

/** Draws the base and three sources between the bottom and top targets. */
class MultiSourceRenderer(
    val base: RenderSource,
    val left: RenderSource,
    val center: RenderSource,
    val right: RenderSource,
    val topLayer: RenderTarget,
    val bottomLayer: RenderTarget,
    val helper: PrintEditHelper,
)
