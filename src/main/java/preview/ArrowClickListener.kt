package preview

import app.jalnetec.state.DialogUtils
import com.elsadex.instaxsquarelink.ui.customviews.CustomImageView
import com.elsadex.instaxsquarelink.ui.print_history.PreviewSaveToGalleryActivity
import panels.PreviewEditBinding

/**
 * Progress listener of one of the gallery preview's sliders; [kind] names it: 0 zoom, 1
 * brightness, 2 contrast, 3 saturation, 4 blur, 5 hue, 6 saturation and 7 value of the background
 * colour, 8 rotation. Only the user's own moves act; the resets set the view themselves.
 */
class ArrowClickListener(private val activity: PreviewSaveToGalleryActivity, private val kind: Int) : (Int, Boolean) -> Unit {
    override fun invoke(progress: Int, fromUser: Boolean) {
        if (!fromUser) return
        val image = activity.binding.previewBackgroundImageView as CustomImageView
        when (kind) {
            0 -> image.zoomTo(progress)
            1, 2, 3 -> {
                val sliders = activity.binding.autoLayout as PreviewEditBinding
                image.setColours(
                    DialogUtils.getColorAdjustmentMatrix(
                        sliders.brightnessSlider.progress,
                        sliders.contrastSlider.progress,
                        sliders.saturationSlider.progress
                    )
                )
            }
            4 -> activity.applyBlurRadius(progress, false)
            5, 6, 7 -> activity.applyHsbColor(false)
            else -> image.rotateTo(progress, false)
        }
    }
}
