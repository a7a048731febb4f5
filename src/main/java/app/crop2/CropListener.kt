package app.crop2

/**
 * Told when a crop frame (CropView) changes, so the screen can sample the colour under its centre.
 */
interface CropListener {
    /** The frame was moved or resized. */
    fun onCropChanged()

    /** The frame was laid out for the first time; it counts as a change. */
    fun onInitialized() = onCropChanged()
}
