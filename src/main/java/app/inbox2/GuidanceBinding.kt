/*
 * Inflates or binds the network guidance layout and checks that each of its four required children
 * exists before building the binding. inflate always inflates without attaching and adds the root
 * to the parent afterwards only when asked. A missing view is reported by its resource name.
 */
package app.inbox2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import androidx.viewpager.widget.ViewPager
import com.elsadex.instaxsquarelink.R

/** Views of R.layout.network_guidance. */
class GuidanceBinding(
    private val rootView: ConstraintLayout,
    @JvmField val titleText: TextView,
    @JvmField val pager: ViewPager,
    @JvmField val indicators: LinearLayout,
    @JvmField val nextButton: Button
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): GuidanceBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): GuidanceBinding {
            val root = inflater.inflate(R.layout.network_guidance, parent, false)
            // A null parent with attach set to true leaves the root unattached.
            if (attach) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): GuidanceBinding {
            // id always holds the id of the view being looked up, so after a failed lookup it
            // names the missing one.
            var id = R.id.guidance_title_text
            run {
                val title = ViewBindings.findChildViewById<TextView>(view, id) ?: return@run
                id = R.id.guidance_pager
                val pager = ViewBindings.findChildViewById<ViewPager>(view, id) ?: return@run
                id = R.id.guidance_indicators
                val indicators = ViewBindings.findChildViewById<LinearLayout>(view, id) ?: return@run
                id = R.id.guidance_next_button
                val next = ViewBindings.findChildViewById<Button>(view, id) ?: return@run
                return GuidanceBinding(view as ConstraintLayout, title, pager, indicators, next)
            }
            // Reached only when a lookup returned null; e.g. a missing pager is reported as
            // guidance_pager.
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
        }
    }
}
