package preview

import android.net.Uri
import android.view.View
import android.widget.ProgressBar
import com.elsadex.instaxsquarelink.ui.print_history.PreviewSaveToGalleryActivity

/**
 * Receives the auto-filtered copy of the background photo. Kind 1 keeps it and applies the auto
 * filter with the tapped button [view]; a failed filter only hides the progress bar.
 */
class AutoFilterCallback(val activity: PreviewSaveToGalleryActivity, val view: View, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        val uri = arg as Uri?
        activity.runOnUiThread {
            if (uri != null) {
                activity.autoFilterUri = uri
                PreviewSaveToGalleryActivity.applyAutoFilter(activity, view)
            } else {
                (activity.binding.progressbar as ProgressBar).visibility = View.GONE
            }
        }
        return Unit
    }
}
