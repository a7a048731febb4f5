/*
 * Shows the editor's filter preview only for a monochrome or sepia filter type, drawing the bitmap
 * through the matching color matrix. When loading finishes, it clears the activity's imageUrl
 * unless asked to keep it, then posts a follow-up runnable to the card image view.
 */
package app.ralnelio

import android.graphics.Bitmap
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.View
import app.camera2.ArSettings
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity
import app.crop.FilterCallback
import app.jalnetec.state.DialogUtils
import app.jalnetec.state.FilterMode

/** [FilterCallback] of the editor activity: shows the preview with a monochrome or sepia color filter, hides it otherwise. */
class FilterPreviewCallback(val activity: ArEditScreenActivity) : FilterCallback {

    override fun applyFilteredImage(bitmap: Bitmap) {
        // The filter type is read from the global ArSettings options. 1 selects monochrome and 4
        // selects sepia. Any other value hides the preview and returns without setting the bitmap.
        val colorMatrix = when (ArSettings.instance.options.filterType) {
            1 -> DialogUtils.colorMatrixFor(FilterMode.MONOCHROME)
            4 -> DialogUtils.colorMatrixFor(FilterMode.SEPIA)
            else -> {
                activity.binding.filterImageView.visibility = View.GONE // 8

                return
            }
        }

        activity.binding.filterImageView.run {
            visibility = View.VISIBLE // 0
            // A null matrix falls back to an identity ColorMatrix, which shows the bitmap
            // unchanged.
            colorFilter = ColorMatrixColorFilter(colorMatrix ?: ColorMatrix())
            setImageBitmap(bitmap)
        }
    }

    override fun onLoadFinished(keep: Boolean) {
        if (!keep) activity.imageUrl = null

        // post queues the runnable on the view's UI thread instead of running it inline.
        activity.cardImageView.post(ArEditRunnable(activity, 7))
    }
}
