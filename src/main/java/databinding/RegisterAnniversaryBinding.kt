package databinding

import android.view.View
import android.widget.CalendarView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/**
 * Views of the register-anniversary screen (imported there as InboxItemBinding). The activity finds
 * them in a layout it names by hidden (negative) resource ids, so there is no inflate/bind here; the
 * roles follow the constructor order: the name, date, reminder and repeat rows, then delete; the
 * name, date, reminder and repeat texts.
 */
class RegisterAnniversaryBinding(
    private val rootView: ConstraintLayout,
    @JvmField val nameLayout: LinearLayout,
    @JvmField val dateLayout: LinearLayout,
    @JvmField val reminderLayout: LinearLayout,
    @JvmField val repeatLayout: LinearLayout,
    @JvmField val deleteLayout: LinearLayout,
    @JvmField val contentLayout: ConstraintLayout,
    @JvmField val topDivider: View,
    @JvmField val calendarView: CalendarView,
    @JvmField val bottomDivider: View,
    @JvmField val eventNameText: TextView,
    @JvmField val eventDateText: TextView,
    @JvmField val reminderText: TextView,
    @JvmField val repeatText: TextView
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView

    /** The anniversary's name, edited through the text dialog. */
    val titleText: TextView
        get() = eventNameText

    val dateLabel: TextView
        get() = eventDateText

    /** The rows for a picture and a print of the anniversary: the content area and its divider. */
    val imageLayout: View
        get() = contentLayout

    val printLayout: View
        get() = bottomDivider
}
