package app.inbox.databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * Views of the inbox screen. InboxActivity finds them in a layout it names by hidden (negative)
 * resource ids, so there is no inflate/bind here; the roles of the title layouts follow the
 * constructor order.
 */
class InboxBinding(
    private val rootView: ConstraintLayout,
    @JvmField val actionLayout: LinearLayout,
    @JvmField val actionImage: ImageView,
    @JvmField val overlayView: View,
    @JvmField val loadingLayout: ConstraintLayout,
    @JvmField val contentLayout: ConstraintLayout,
    @JvmField val inboxList: RecyclerView,
    @JvmField val listLayout: ConstraintLayout,
    @JvmField val scrollView: NestedScrollView,
    @JvmField val iconImage: ImageView,
    @JvmField val buttonImage: ImageView,
    @JvmField val footerView: View,
    @JvmField val footerLayout: ConstraintLayout,
    @JvmField val countText: TextView
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    /** The content whose first layout pass fixes the menu's rest position. */
    val contentView: ConstraintLayout
        get() = contentLayout

    /** The menu bar that follows the scroll once passed. */
    val inboxTitleBackgroundLayout: ConstraintLayout
        get() = listLayout

    /** The title shown at the top while the menu is scrolled away. */
    val topTitleBackgroundLayout: View
        get() = overlayView
}
