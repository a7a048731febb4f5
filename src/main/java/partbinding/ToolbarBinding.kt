/*
 * Binds the header's views. bind checks that five child views exist by id, but keeps only the two
 * images and the root.
 */
package partbinding

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.elsadex.instaxsquarelink.R

/**
 * The screen header (toolbar_view) of the print history preview: its left and right icons.
 */
class ToolbarBinding(
    private val rootView: ConstraintLayout,
    val primary: ImageView,
    val tertiary: ImageView,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun bind(view: View): ToolbarBinding {
            // Fails fast with the missing view's resource name instead of returning a binding with
            // absent views.
            fun <T : View> require(id: Int): T = ViewBindings.findChildViewById(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            // The title, text and caption are checked for presence but not kept.
            require<View>(R.id.print_edit_title_text)
            require<View>(R.id.print_edit_text)
            val primary = require<ImageView>(R.id.print_edit_first_image)
            val tertiary = require<ImageView>(R.id.print_edit_second_image)
            require<View>(R.id.print_edit_caption_text)
            // The root must be a ConstraintLayout or the cast throws.
            return ToolbarBinding(view as ConstraintLayout, primary, tertiary)
        }
    }
}
