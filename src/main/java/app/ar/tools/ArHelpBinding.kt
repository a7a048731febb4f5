package app.ar.tools

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewpager.widget.ViewPager

/** View binding of ar_help (the AR scanner's help pages). */
class ArHelpBinding(
    private val rootView: ConstraintLayout,
    @JvmField val arHelpText: TextView,
    @JvmField val arHelpLeftArrow: ImageView,
    @JvmField val arHelpIndicators: LinearLayout,
    @JvmField val arHelpRightArrow: ImageView,
    @JvmField val arHelpPager: ViewPager,
    @JvmField val arHelpAction: TextView
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    /** The page description (GuidancePageListener's name for it). */
    val descriptionText: View get() = arHelpText

    /** The close button, enabled on the last page. */
    val closeButton: View get() = arHelpAction
}
