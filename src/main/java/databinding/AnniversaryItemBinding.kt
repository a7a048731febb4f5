/*
 * Inflates or wraps one anniversary row and finds its child views by id. inflate always inflates
 * without attaching, then adds the row to the parent itself if asked, and hands the row to bind,
 * which fills the fields.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.elsadex.instaxsquarelink.R

/** Views of R.layout.anniversary_item (one anniversary of the list); InboxAdapter looks them up. */
class AnniversaryItemBinding(
    private val rootView: ConstraintLayout,
    @JvmField val clickTarget: ConstraintLayout,
    @JvmField val textContainer: LinearLayout,
    @JvmField val dateText: TextView,
    @JvmField val descriptionText: TextView,
    @JvmField val noteText: TextView,
    @JvmField val background: View
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): AnniversaryItemBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): AnniversaryItemBinding {
            // Even with attach false, a non-null parent supplies the row's layout params.
            val root = inflater.inflate(R.layout.anniversary_item, parent, false)
            // If attach is true but parent is null, the row simply stays detached.
            if (attach) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root must be a ConstraintLayout or the cast throws. An id missing from the layout
         * gives null, which fails the constructor's non-null check.
         */
        @JvmStatic
        fun bind(view: View): AnniversaryItemBinding = AnniversaryItemBinding(
            view as ConstraintLayout, view.findViewById(R.id.click_target), view.findViewById(R.id.text_container),
            view.findViewById(R.id.date_text), view.findViewById(R.id.description_text),
            view.findViewById(R.id.note_text), view.findViewById(R.id.background_view)
        )
    }
}
