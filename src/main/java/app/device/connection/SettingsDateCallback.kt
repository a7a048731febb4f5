/*
 * Handles the single-argument result of a settings request, with the action number deciding how
 * the argument is read: as a ColorTone to turn into tone labels, as an Int to preselect the auto
 * power off on/off dialog, or as the date-format dialog whose checked button becomes the stored
 * date order. Each branch casts directly, so an argument of the wrong type throws
 * ClassCastException.
 */
package app.device.connection

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import analytics.AnalyticsEvent
import analytics.properties.EventProperties
import app.jalnetec.display.DateOrder
import app.jalnetec.state.DialogUtils
import app.crop.DispatchRunnable as UiTask
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.settings.SettingsActivity
import core.AppContext
import registry.AnalyticsRegistry

/**
 * Usable wherever a one-argument function is expected; invoke always returns Unit.
 */
class SettingsDateCallback(val activity: SettingsActivity, val action: Int) : Function1<Any?, Any> {

    override fun invoke(p1: Any?): Any {
        when (action) {
            0 -> {
                val selectedValue = p1 as ColorTone
                val entries = arrayOf(ColorTone.RAINBOW, ColorTone.WARM, ColorTone.COOL, ColorTone.WHITE)
                // The labels follow the order that ValueComparator gives, not the array order.
                val labels = entries.sortedWith(ValueComparator())
                    .map { activity.getString(it.labelResId) }.toTypedArray()
                // runOnUiThread runs the UI task on the main thread, at once if it is already
                // there.
                activity.runOnUiThread(UiTask(activity, 11, labels, selectedValue))
            }

            1 -> {
                val isDateFormatNA = p1 as Int
                val oList = arrayOfNulls<String>(2)
                oList[0] = activity.getString(R.string.dialog_title_on)
                oList[1] = activity.getString(R.string.dialog_title_off)

                // An Int of 0 preselects index 1, Off; any other value preselects On.
                val selectedIndex = if (isDateFormatNA == 0) 1 else 0
                val dialog = DialogUtils.createSelectionDialog(
                    activity,
                    activity.getString(R.string.auto_power_off),
                    "",
                    oList,
                    activity.getString(R.string.msg_connect_printer_to_proceed),
                    activity.getString(R.string.dialog_title_cancel),
                    SettingsDialogCallback(activity, 2),
                    selectedIndex
                )

                val customer = dialog.findViewById<View>(R.id.textCustom)
                customer.visibility = View.GONE
                dialog.show()
            }
            else -> {
                val dialogAlert = p1 as Dialog
                val dateRadioGroup: RadioGroup = dialogAlert.findViewById(R.id.radioGroup)
                val id = dateRadioGroup.checkedRadioButtonId

                // Any id other than the two layout buttons becomes MDY, including the button added
                // in code and -1 when nothing is checked.
                val dateOrder = when(id) {
                    R.id.btnDayMonthYear ->  DateOrder.DMY
                    R.id.btnYearMonthDay -> DateOrder.YMD
                    else -> DateOrder.MDY
                }
                AppContext.preferenceStore().setDateOrder(dateOrder)

                val analytics = AnalyticsRegistry.getAnalytics()
                // Reads the order back from the store after writing it.
                val dateFormat = when (AppContext.preferenceStore().getDateOrder().ordinal) {
                    0 -> "mdy"
                    1 -> "ymd"
                    2 -> "dmy"
                    else -> throw NoWhenBranchMatchedException()
                }
                val event = AnalyticsEvent.SETTINGS_DATE_PRINT
                // The event logger runs only when analytics is enabled, but the tracker below
                // records the event every time.
                if (analytics.isEnabled) {
                    val bundle = Bundle()
                    bundle.putString("date_format", dateFormat)
                    AppContext.eventLogger().logEvent(event, bundle)
                }
                val tracker = com.bumptech.glide.d_2.m()
                val properties = EventProperties()
                properties.putValue(dateFormat, "date_format")
                tracker.track(event, properties)
            }
        }
        return Unit
    }
}
