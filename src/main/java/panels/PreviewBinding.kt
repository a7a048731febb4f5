package panels

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * The colour / photo tab panel of PreviewSaveToGalleryActivity.
 */
class PreviewBinding(
    private val rootView: ConstraintLayout,
    val tabLayoutContainer: LinearLayout,
    val hiddenLayout: ConstraintLayout,
    val hiddenLayout1: ConstraintLayout,
    val colorTabContainer: LinearLayout,
    val colorsRecyclerView: RecyclerView,
    val imageTabContainer: LinearLayout,
    val divider: View,
    val colorTxtBtn: TextView,
    val imageTxtBtn: TextView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    /** The background colour list, under the name the colour-list setup uses. */
    val colorList: RecyclerView get() = colorsRecyclerView
}
