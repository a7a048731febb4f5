package app.crop

/**
 * Listener of a crop view's image position, told of its rotation and zoom as progress values
 * from 0 to 100. Both are ignored by default.
 */
interface CropControls {
    fun updateRotation(value: Int) = onContrastProgress(value)

    fun updateScaling(value: Int) = onFilterIntensity(value)

    /** The zoom progress (CropLoadListener's name for [updateScaling]). */
    fun updateZoom(value: Int) = updateScaling(value)

    /** The rotation progress under the editor sliders' name (the simple print card). */
    fun onContrastProgress(progress: Int) {}

    /** The zoom progress under the editor sliders' name (the simple print card). */
    fun onFilterIntensity(progress: Int) {}
}
