/*
 * Holds the root and thirteen child views of one inbox row, made by inflating the row layout or by
 * binding a row already inflated. Both routes end in bind.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.elsadex.instaxsquarelink.R

/** Views of R.layout.inbox_item (one message of the inbox); InboxAdapter looks them up. */
class InboxItemBinding(
    private val rootView: ConstraintLayout,
    @JvmField val contentLayout: ConstraintLayout,
    @JvmField val contentDate: TextView,
    @JvmField val statusIcon: ImageView,
    @JvmField val photo: ImageView,
    @JvmField val typeIcon: ImageView,
    @JvmField val flagIcon: ImageView,
    @JvmField val altLayout: ConstraintLayout,
    @JvmField val altDate: TextView,
    @JvmField val altStatusIcon: ImageView,
    @JvmField val divider1: View,
    @JvmField val divider2: View,
    @JvmField val divider3: View,
    @JvmField val divider4: View
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): InboxItemBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): InboxItemBinding {
            // attachToRoot is false, so parent only lends layout params. The view is added to
            // parent only when attach is true and parent is not null.
            val root = inflater.inflate(R.layout.inbox_item, parent, false)
            if (attach) parent?.addView(root)
            return bind(root)
        }

        /**
         * Each child comes from findViewById, with its type taken from the constructor parameter
         * it fills. Unlike the bindings with a need helper, a missing id is not reported by name:
         * the null reaches a non-null constructor parameter and fails there.
         */
        @JvmStatic
        fun bind(view: View): InboxItemBinding = InboxItemBinding(
            view as ConstraintLayout, view.findViewById(R.id.content_layout), view.findViewById(R.id.content_date),
            view.findViewById(R.id.status_icon), view.findViewById(R.id.photo), view.findViewById(R.id.type_icon),
            view.findViewById(R.id.flag_icon), view.findViewById(R.id.alt_layout), view.findViewById(R.id.alt_date),
            view.findViewById(R.id.alt_status_icon), view.findViewById(R.id.divider_1),
            view.findViewById(R.id.divider_2), view.findViewById(R.id.divider_3), view.findViewById(R.id.divider_4)
        )
    }
}
