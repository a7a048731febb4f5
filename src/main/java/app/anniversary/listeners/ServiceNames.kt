package app.anniversary.listeners

import android.app.Dialog
import android.view.View
import anniversary.ReminderOption
import anniversary.RepeatOption
import com.elsadex.networkprint.R
import com.elsadex.networkprint.ui.anniversary.RegisterAnniversaryActivity

/**
 * Options of the reminder dialog (kinds 0-2: 1, 7, 30 days before) and the repeat dialog (kinds
 * 3-6: none, weekly, monthly, yearly): the choice is kept and shown, and the dialog closes.
 */
class ServiceNames(
    private val activity: RegisterAnniversaryActivity,
    private val dialog: Dialog,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        if (kind <= 2) {
            val option = ReminderOption.values()[kind]
            activity.reminderOption = option
            activity.binding.reminderText.text = activity.getString(option.label)
        } else {
            val option = RepeatOption.values()[kind - 3]
            activity.repeatOption = option
            activity.binding.repeatText.text = activity.getString(option.label)
        }
        activity.hasUnsavedChanges = true
        dialog.dismiss()
    }
}
