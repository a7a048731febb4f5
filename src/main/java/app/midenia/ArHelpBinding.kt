package app.midenia

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewpager.widget.ViewPager

/**
 * View binding of the extraction guide (activity_sketch_guidance): the close button, the page
 * pager, the arrows and the page dots.
 */
class ArHelpBinding(
    private val rootView: ConstraintLayout,
    @JvmField val closeButton: RelativeLayout,
    @JvmField val viewPager: ViewPager,
    @JvmField val leftArrow: ImageView,
    @JvmField val pageIndicator: LinearLayout,
    @JvmField val rightArrow: ImageView
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    /** The close button, under the name the page listener reads it by. */
    val closeLayout: View get() = closeButton
}
