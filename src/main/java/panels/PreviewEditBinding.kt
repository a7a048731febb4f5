/*
 * Holds the views of the photo adjustment panel, each passed in by the caller in constructor
 * order; no lookup happens here. ArrowClickListener reads the brightness, contrast and saturation
 * sliders from it together to build one colour matrix, so those three fields must stay the panel's
 * real sliders.
 */
package panels

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/**
 * The background photo's adjustment panel of PreviewSaveToGalleryActivity: the edit, filter and
 * correction tabs with their sliders and filter buttons.
 */
class PreviewEditBinding(
    private val rootView: ConstraintLayout,
    val imageAdjustmentPanel: ConstraintLayout,
    val blurSlider: AppCompatSeekBar,
    val brightnessView: View,
    val brightnessSlider: AppCompatSeekBar,
    val contrastSlider: AppCompatSeekBar,
    val correctionsIcon: ImageView,
    val correctionsLayout: LinearLayout,
    val layoutTab3: LinearLayout,
    val adjustIcon: ImageView,
    val adjustLayout: LinearLayout,
    val imageContainer: LinearLayout,
    val editLayout: LinearLayout,
    val rotateSlider: AppCompatSeekBar,
    val filterIcon: ImageView,
    val filterLayout: LinearLayout,
    val layoutTab2: LinearLayout,
    val autoFilterBtn: ImageView,
    val autoFilterBtnText1: ImageView,
    val monoFilterBtn: ImageView,
    val monoFilterBtnText1: ImageView,
    val noneFilterBtn: ImageView,
    val noneFilterBtnText1: ImageView,
    val sepiaFilterBtn: ImageView,
    val sepiaFilterBtnText: ImageView,
    val resetLL: ImageView,
    val rotateIcon: ImageView,
    val saturationSlider: AppCompatSeekBar,
    val filterScroll: View,
    val sliderZoom: AppCompatSeekBar,
    val textCorrection: TextView,
    val imageText: TextView,
    val textFilter: TextView,
) : ViewBinding {
    /**
     * The root is the first constraint layout given, not imageAdjustmentPanel.
     */
    override fun getRoot(): ConstraintLayout = rootView
}
