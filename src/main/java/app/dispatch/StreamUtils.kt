package app.dispatch

/**
 * What corrects a camera's output sizes: the extra-output-size quirk of the device, if any, and
 * the exclusion filter whose text is the camera id.
 */
class StreamUtils(
    @JvmField val extraOutputSizeQuirk: Any?,
    @JvmField val excludedSizesFilter: Any?
)
