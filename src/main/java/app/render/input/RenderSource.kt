package app.render.input

/** An image source a renderer reads from. */
interface RenderSource
