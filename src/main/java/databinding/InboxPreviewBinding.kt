/*
 * Holds the inbox preview screen's views, including a WeldevikCardView and a Group. It is built by
 * inflating the preview layout or by binding an inflated one, and both routes end in bind.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.viewbinding.ViewBinding
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.customviews.WeldevikCardView

/** Views of R.layout.activity_inbox_preview; InboxPreviewActivity looks them up. */
class InboxPreviewBinding(
    private val rootView: ConstraintLayout,
    @JvmField val actionButton1: LinearLayout,
    @JvmField val actionButton2: LinearLayout,
    @JvmField val actionButton3: Button,
    @JvmField val editButton0: ImageView,
    @JvmField val linkView: LinearLayout,
    @JvmField val linkButton: Button,
    @JvmField val buttonLayout: LinearLayout,
    @JvmField val topDivider: View,
    @JvmField val cardView: WeldevikCardView,
    @JvmField val bottomDivider: View,
    @JvmField val titleView: TextView,
    @JvmField val dateView: TextView,
    @JvmField val timeView: TextView,
    @JvmField val group: Group
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    /** The toggle between the print and its reactions (edit_button_0). */
    val reactionImageView: ImageView
        get() = editButton0

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): InboxPreviewBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): InboxPreviewBinding {
            // attachToRoot stays false. Adding the view to parent is left to the next line, which
            // skips it when attach is false or parent is null.
            val root = inflater.inflate(R.layout.activity_inbox_preview, parent, false)
            if (attach) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root is cast to ConstraintLayout, which throws a ClassCastException for any other
         * type. Fourteen children are then fetched with findViewById in constructor order. A view
         * of the wrong type fails its cast, and a missing one yields a null that the non-null
         * parameter rejects without naming the id.
         */
        @JvmStatic
        fun bind(view: View): InboxPreviewBinding = InboxPreviewBinding(
            view as ConstraintLayout, view.findViewById(R.id.action_button_1), view.findViewById(R.id.action_button_2),
            view.findViewById(R.id.action_button_3), view.findViewById(R.id.edit_button_0),
            view.findViewById(R.id.link_view), view.findViewById(R.id.link_button), view.findViewById(R.id.button_layout),
            view.findViewById(R.id.top_divider), view.findViewById(R.id.card_view), view.findViewById(R.id.bottom_divider),
            view.findViewById(R.id.title_view), view.findViewById(R.id.date_view), view.findViewById(R.id.time_view),
            view.findViewById(R.id.group)
        )
    }
}
