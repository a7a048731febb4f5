/*
 * Binds the bottom toolbar's five slots from a view that is already inflated. bind looks up each
 * slot's layout, its icon and, for all slots but the third, its label. It fails with an exception
 * naming the first missing id. The third slot is a RelativeLayout with only an icon; the other
 * four are ConstraintLayouts with a label.
 */
package app.databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.elsadex.instaxsquarelink.R

/** View binding of the five-slot bottom toolbar inside fragment_menuoptions. */
class BottomMenuBinding(
    private val rootView: LinearLayout,
    @JvmField val firstLayout: ConstraintLayout,
    @JvmField val firstIcon: ImageView,
    @JvmField val firstLabel: TextView,
    @JvmField val secondLayout: ConstraintLayout,
    @JvmField val secondIcon: ImageView,
    @JvmField val secondLabel: TextView,
    @JvmField val thirdLayout: RelativeLayout,
    @JvmField val thirdIcon: ImageView,
    @JvmField val fourthLayout: ConstraintLayout,
    @JvmField val fourthIcon: ImageView,
    @JvmField val fourthLabel: TextView,
    @JvmField val fifthLayout: ConstraintLayout,
    @JvmField val fifthIcon: ImageView,
    @JvmField val fifthLabel: TextView
) : ViewBinding {

    /**
     * Returns the view bind was given, cast to LinearLayout.
     */
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun bind(rootView: View): BottomMenuBinding {
            // Searches beneath rootView for id; a null result becomes a NullPointerException
            // naming the resource, so all fourteen children are required.
            fun <T : View> find(id: Int): T = ViewBindings.findChildViewById<T>(rootView, id)
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
            // The cast of rootView runs first, so a root that is not a LinearLayout fails before
            // any lookup; the ids are grouped slot by slot in constructor order.
            return BottomMenuBinding(
                rootView as LinearLayout,
                find(R.id.firstLayout), find(R.id.firstIcon), find(R.id.firstLabel),
                find(R.id.secondLayout), find(R.id.secondIcon), find(R.id.secondLabel),
                find(R.id.thirdLayout), find(R.id.thirdIcon),
                find(R.id.fourthLayout), find(R.id.fourthIcon), find(R.id.fourthLabel),
                find(R.id.fifthLayout), find(R.id.fifthIcon), find(R.id.fifthLabel)
            )
        }
    }
}
