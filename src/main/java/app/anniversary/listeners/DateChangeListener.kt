/*
 * Handles a day picked in the register screen's calendar. It hides the calendar, stores the date
 * as dd-MM-yyyy text and shows it in the label through AppHelper.formatDate. It then refreshes the
 * screen and marks the form as changed.
 */
package app.anniversary.listeners

import android.view.View
import android.widget.CalendarView
import app.settings.AppHelper
import com.elsadex.networkprint.ui.anniversary.RegisterAnniversaryActivity
import java.text.SimpleDateFormat
import java.util.Date

/** Stores the day picked in the calendar and shows it in the date label. */
class DateChangeListener(val target: RegisterAnniversaryActivity) : CalendarView.OnDateChangeListener {
    override fun onSelectedDayChange(calendarView: CalendarView, year: Int, month: Int, dayOfMonth: Int) {
        target.binding.calendarView.visibility = View.INVISIBLE
        // CalendarView months are zero-based
        val selectedDate: Date = SimpleDateFormat("dd-MM-yyyy").parse("$dayOfMonth-${month + 1}-$year")!!
        // The round trip through Date pads day and month; for example, day 5 with month index 2 is
        // stored as 05-03 followed by the year.
        val dateStr: String = SimpleDateFormat("dd-MM-yyyy").format(selectedDate)

        target.dateText = dateStr
        val binding = target.binding
        binding.dateLabel.text = AppHelper.formatDate(
            SimpleDateFormat("dd-MM-yyyy").parse("$dayOfMonth-${month + 1}-$year")!!
        )

        target.refreshDisplay()
        // The flag is set after the refresh.
        target.hasUnsavedChanges = true
    }
}
