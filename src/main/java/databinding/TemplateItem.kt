/*
 * Binds the activity_message layout: a RecyclerView, two plain views, an image and the root. It is
 * built by inflating the layout or by binding an inflated view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.elsadex.instaxsquarelink.R

/** Views of R.layout.activity_message (the anniversary list); AnniversaryListActivity looks them up. */
class TemplateItem(
    private val rootView: ConstraintLayout,
    @JvmField val messageList: RecyclerView,
    @JvmField val topView: View,
    @JvmField val bottomView: View,
    @JvmField val addAnniversaryImage: ImageView
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): TemplateItem = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): TemplateItem {
            // Inflated unattached, so parent only supplies layout params; attach decides whether
            // the view is added next.
            val root = inflater.inflate(R.layout.activity_message, parent, false)
            if (attach) parent?.addView(root)
            return bind(root)
        }

        /**
         * Children come from findViewById with no per-id checks. A missing one fails as a null at
         * a non-null constructor parameter, without naming the id.
         */
        @JvmStatic
        fun bind(view: View): TemplateItem = TemplateItem(
            view as ConstraintLayout, view.findViewById(R.id.message_list), view.findViewById(R.id.top_view),
            view.findViewById(R.id.bottom_view), view.findViewById(R.id.add_anniversary_image)
        )
    }
}
