package app.crop

import android.graphics.Bitmap

/**
 * Listener of a CustomImageView's filtered image and slider values.
 */
interface FilterCallback {
    fun onLoadFinished(keep: Boolean)

    /** The crop view's load result (CropLoadListener): true once the image shows, false on failure. */
    fun setLoading(loaded: Boolean) = onLoadFinished(loaded)

    fun applyFilteredImage(bitmap: Bitmap) {}
}
