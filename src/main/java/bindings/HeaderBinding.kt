package bindings

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.elsadex.instaxsquarelink.R

/**
 * The screen header (toolbar_view) of the icon collection: its left (back) and right (top) icons,
 * whose clicks reach backClick and topClick of the screen.
 */
class HeaderBinding(
    private val rootView: ConstraintLayout,
    @JvmField val backIcon: ImageView,
    @JvmField val topIcon: ImageView
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): HeaderBinding {
            fun <T : View> require(id: Int): T = ViewBindings.findChildViewById(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            return HeaderBinding(view as ConstraintLayout, require(R.id.ib_hamburger), require(R.id.ib_weldevik_logo))
        }
    }
}
