/*
 * Holds the correction panel's views; there is no bind here, so the caller supplies each one. The
 * getters below return constructor fields under other names, and several names share one view. For
 * example, seekbarRotation, primarySeekBar and shadowSeekBar are the same object. Only
 * constraintSeekbarcorrection looks up a view that is not held in a field.
 */
package app.databinding

import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.customviews.CircularSeekBar

/**
 * View binding of the correction panel (editCorrectionOptions in fragment_menuoptions). The menu
 * code reaches the same views under a second set of names, given below the constructor.
 */
class JalneTecBinding(
    private val rootView: ConstraintLayout,
    @JvmField val brightnessSeekBar: CircularSeekBar,
    @JvmField val correctionCancel: ImageView,
    @JvmField val correctionDone: ImageView,
    @JvmField val exposureSeekBar: CircularSeekBar,
    @JvmField val exposureValueGroup: Group,
    @JvmField val filterRecyclerView: RecyclerView,
    @JvmField val optionsContainer: ConstraintLayout,
    @JvmField val frameRecyclerView: RecyclerView,
    @JvmField val saturationSeekBar: CircularSeekBar,
    @JvmField val shadowSeekBar: CircularSeekBar,
    @JvmField val sharpnessGroup: Group,
    @JvmField val sharpnessSeekBar: CircularSeekBar,
    @JvmField val textBrightness: TextView,
    @JvmField val textContrast: TextView,
    @JvmField val textExposure: TextView,
    @JvmField val textSaturation: TextView,
    @JvmField val textSharpness: TextView,
    @JvmField val toneLayout: ConstraintLayout,
    @JvmField val typeRecyclerView: RecyclerView
) : ViewBinding {

    /**
     * Returns the root given to the constructor.
     */
    override fun getRoot(): ConstraintLayout = rootView

    // Rotation and scale sliders of the scale/rotate mode
    val primarySeekBar: CircularSeekBar get() = shadowSeekBar
    /**
     * secondarySeekBar, seekbarScale and seekBar all return sharpnessSeekBar, so state set through
     * one name is seen through the others.
     */
    val secondarySeekBar: CircularSeekBar get() = sharpnessSeekBar
    val seekbarRotation: CircularSeekBar get() = shadowSeekBar
    val seekbarScale: CircularSeekBar get() = sharpnessSeekBar
    val seekBar: CircularSeekBar get() = sharpnessSeekBar

    // Brightness, contrast and saturation sliders
    val seekbarBrightness: CircularSeekBar get() = brightnessSeekBar
    /**
     * Contrast is read from the exposure slider; seekbarContrast and contrastSeekBar are the same
     * view.
     */
    val seekbarContrast: CircularSeekBar get() = exposureSeekBar
    val contrastSeekBar: CircularSeekBar get() = exposureSeekBar
    val seekbarSaturation: CircularSeekBar get() = saturationSeekBar

    val imagecorrectionapplybutton: ImageView get() = correctionDone
    val containerFilters: ConstraintLayout get() = toneLayout
    /**
     * Looked up under rootView on every access instead of being held in a field.
     */
    val constraintSeekbarcorrection: ConstraintLayout get() = rootView.findViewById(R.id.constraintSeekbarcorrection)
    /**
     * Returns the group passed as sharpnessGroup; changing its visibility changes the views that
     * group references.
     */
    val circleSeekbarbrightness: Group get() = sharpnessGroup
    val groupColorAdjust: Group get() = exposureValueGroup

    // Filter, frame and text-or-sticker lists; the menu shows rvFilters in layout-select mode and
    // rvBorders in filter-select mode
    val filterList: RecyclerView get() = filterRecyclerView
    /**
     * rvFilters and frameList are one list, as are rvBorders and filterList, so filling one name
     * fills the other.
     */
    val rvFilters: RecyclerView get() = frameRecyclerView
    val frameList: RecyclerView get() = frameRecyclerView
    val rvBorders: RecyclerView get() = filterRecyclerView
    /**
     * scaleList and rvCollageMask both return typeRecyclerView.
     */
    val scaleList: RecyclerView get() = typeRecyclerView
    val rvCollageMask: RecyclerView get() = typeRecyclerView
}
