/*
 * Relays crop view events to the fragment and its host editor. Contrast and filter progress go to
 * the listener as an ImageEditorActivity, but only when a listener is set. A finished load always
 * posts CardLoadedAnim, and a failed load also clears the fragment's sourceUri.
 */
package app.simpleprint

import app.crop.CropControls
import app.crop.FilterCallback
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity

class FragmentImageCallback(private val fragment: SimplePrintFragment) : CropControls, FilterCallback {
    override fun onContrastProgress(progress: Int) {
        val le = fragment.listener
        if (null != le) {
            val listener = le as ImageEditorActivity?
            listener!!.setContrastProgress(progress)
        }
    }

    override fun onFilterIntensity(progress: Int) {
        val le = fragment.listener
        if (null != le) {
            val listener = le as ImageEditorActivity?
            listener!!.setFilterIntensity(progress)
        }
    }

    /**
     * Clearing sourceUri on failure means the fragment no longer refers to the image that failed.
     * The animation step runs whether or not the load succeeded.
     */
    override fun onLoadFinished(success: Boolean) {
        val f = fragment
        if (!success) {
            f.sourceUri = null
        }
        f.cardImageView.post(CardImageTask(f, CardImageTask.CardLoadedAnim))
    }
}
