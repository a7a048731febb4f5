/*
 * Holds the colour editor's views, all of them passed in when the binding is built, so no lookup
 * happens when they are used.
 */
package widgets

import android.view.View
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/**
 * The colour editor (hue, saturation and brightness bars) of PreviewSaveToGalleryActivity.
 */
class ColorBackgroundBinding(
    private val rootView: ConstraintLayout,
    val sliderView: View,
    val hueBar: AppCompatSeekBar,
    val mcLayout: ConstraintLayout,
    val saturationBar: AppCompatSeekBar,
    val valueBar: AppCompatSeekBar,
    val previewView: View,
) : ViewBinding {
    /**
     * Returned as a ConstraintLayout rather than a View, so callers get the layout type without a
     * cast.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
