/*
 * Binds a header layout to its back button and title, failing fast: bind looks up both children by
 * id and throws, naming the missing view's resource, when either is absent.
 */
package layouts

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.elsadex.instaxsquarelink.R

/** View binding of a screen's header (constraintLayoutParent): back button and title. */
class ParentLayoutBinding(
    private val rootView: ConstraintLayout,
    @JvmField val ibHamburger: ImageView,
    @JvmField val tvHeaderTitle: TextView
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): ParentLayoutBinding {
            val back = ViewBindings.findChildViewById<ImageView>(view, R.id.ib_hamburger)
                ?: throw missing(view, R.id.ib_hamburger)
            val title = ViewBindings.findChildViewById<TextView>(view, R.id.tv_header_title)
                ?: throw missing(view, R.id.tv_header_title)
            // The root must itself be a ConstraintLayout; any other view type makes this cast
            // throw ClassCastException.
            return ParentLayoutBinding(view as ConstraintLayout, back, title)
        }

        /**
         * Only builds the exception; bind throws it.
         */
        private fun missing(view: View, id: Int) =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
