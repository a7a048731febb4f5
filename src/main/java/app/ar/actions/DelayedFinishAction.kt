package app.ar.actions

import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.customviews.CustomImageView
import com.elsadex.instaxsquarelink.ui.print_history.PreviewSaveToGalleryActivity
import panels.PreviewEditBinding
import preview.ScreenMode

/**
 * Steps of the save-to-gallery preview: 1 a picked background is being prepared (progress shown),
 * 2 it is ready: loaded into the crop view, its adjustments shown, 3 it could not be read, 4 the blur
 * slider was let go: its final radius is applied, 5 (on a worker thread) the background is blurred
 * to the chosen radius and shown.
 */
class DelayedFinishAction(private val activity: PreviewSaveToGalleryActivity, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> (activity.binding.progressbar as ProgressBar).visibility = View.VISIBLE
            2 -> {
                (activity.binding.progressbar as ProgressBar).visibility = View.GONE
                activity.isImageBackground = true
                // The photo tab opens on its adjustments, and the crop view loads the photo from its
                // file, which the save crops from.
                activity.screenMode = ScreenMode.IMAGE_SELECT_MODE
                activity.showImageTab()
                val image = activity.binding.previewBackgroundImageView as CustomImageView
                image.sourceUri = activity.backgroundUri
                image.startCropping(null, null)
                image.setImageTouchBlocked(false)
            }
            3 -> {
                (activity.binding.progressbar as ProgressBar).visibility = View.GONE
                Toast.makeText(activity, R.string.toast_failed_to_save_photo, Toast.LENGTH_SHORT).show()
            }
            4 -> activity.applyBlurRadius((activity.binding.autoLayout as PreviewEditBinding).blurSlider.progress, true)
            else -> {
                val blurred = activity.applyBlur(activity.backgroundBitmap)
                activity.runOnUiThread {
                    (activity.binding.previewBackgroundImageView as CustomImageView).getImageView().setImageBitmap(blurred)
                }
            }
        }
    }
}
