package app.utils

import app.jalnetec.state.FilterMode

/** A filter to render on a preview image. */
class ImageFilter(val mode: FilterMode)
