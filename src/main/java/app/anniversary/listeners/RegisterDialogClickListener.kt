/*
 * Handles clicks on the register-anniversary screen according to kind, always against the activity
 * given at construction. Kind 0 opens a text input seeded with the current title and routes the
 * result to DialogCallback kind 3. Kinds 1 and 3 show the calendar, and kind 2 hides it. Kinds 4
 * and 5 build the repeat and reminder option dialogs, mark the current choice and give each option
 * row to ServiceNames together with the activity and the dialog. Every other kind asks for
 * confirmation before deleting, and only when an entry is loaded.
 */
package app.anniversary.listeners

import android.app.Dialog
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.jalnetec.state.DialogUtils
import app.jalnetec.ui.UiUtils
import app.imageeditor.ui.AlphaTouchListener
import app.inbox2.ProgressDialogCallback
import com.elsadex.networkprint.R
import com.elsadex.networkprint.ui.anniversary.RegisterAnniversaryActivity

/** Click handlers of the register-anniversary screen; [kind] selects the action. */
class RegisterDialogClickListener(target: RegisterAnniversaryActivity, kind: Int) : View.OnClickListener {
    val target: RegisterAnniversaryActivity = target
    val kind: Int = kind

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val activity: RegisterAnniversaryActivity = target
                val msg: String = activity.binding.titleText.getText().toString()
                // The current title is the dialog's starting text; the result comes back through
                // DialogCallback kind 3, which ignores the cancel marker and otherwise writes the
                // new title.
                UiUtils.showTextInputDialog(activity, msg ?: "", DialogCallback(activity, 3))
            }

            1 -> {
                val activity: RegisterAnniversaryActivity = target
                // Showing the calendar is enough to start a date pick; DateChangeListener hides
                // the calendar again once a day is chosen.
                activity.binding.calendarView.setVisibility(View.VISIBLE)
            }

            2 -> {
                val activity: RegisterAnniversaryActivity = target
                activity.binding.calendarView.setVisibility(View.INVISIBLE)
            }

            3 -> {
                val activity: RegisterAnniversaryActivity = target
                activity.binding.calendarView.setVisibility(View.VISIBLE)
            }

            4 -> {
                val activity: RegisterAnniversaryActivity = target
                // The stored repeat type decides which dot is marked; only the values 0 to 3 match
                // a row.
                val selectedRepeatType: Int = activity.repeatOption.value
                val dialog = Dialog(activity)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                dialog.setCancelable(true)
                dialog.setContentView(R.layout.jalnetec_filter_event_repeat_dialog)
                val cldOption1: ConstraintLayout = dialog.findViewById(R.id.cldOption1)
                val cldOption2: ConstraintLayout = dialog.findViewById(R.id.cldOption2)
                val cldOption3: ConstraintLayout = dialog.findViewById(R.id.cldOption3)
                val cldOption4: ConstraintLayout = dialog.findViewById(R.id.cldOption4)
                // The dots are looked up as nullable, and the !! below throws only if the branch
                // that is taken needs a dot the layout does not have.
                val imgDot1: ImageView? = dialog.findViewById(R.id.imgDot1)
                val imgDot2: ImageView? = dialog.findViewById(R.id.imgDot2)
                val imgDot3: ImageView? = dialog.findViewById(R.id.imgDot3)
                val imgDot4: ImageView? = dialog.findViewById(R.id.imgDot4)
                arrayOf<View>(cldOption1, cldOption2, cldOption3, cldOption4).get(0)
                    .setOnTouchListener(AlphaTouchListener(0.3f, 1))
                arrayOf<View>(cldOption1, cldOption2, cldOption3, cldOption4).get(1)
                    .setOnTouchListener(AlphaTouchListener(0.3f, 1))
                arrayOf<View>(cldOption1, cldOption2, cldOption3, cldOption4).get(2)
                    .setOnTouchListener(AlphaTouchListener(0.3f, 1))
                arrayOf<View>(cldOption1, cldOption2, cldOption3, cldOption4).get(3)
                    .setOnTouchListener(AlphaTouchListener(0.3f, 1))
                // Mark the currently selected option
                if (selectedRepeatType == 0) {
                    imgDot1!!.setVisibility(View.VISIBLE)
                    imgDot2!!.setVisibility(View.GONE)
                    imgDot3!!.setVisibility(View.GONE)
                    imgDot4!!.setVisibility(View.GONE)
                } else if (selectedRepeatType == 1) {
                    imgDot1!!.setVisibility(View.GONE)
                    imgDot2!!.setVisibility(View.VISIBLE)
                    imgDot3!!.setVisibility(View.GONE)
                    imgDot4!!.setVisibility(View.GONE)
                } else if (selectedRepeatType == 2) {
                    imgDot1!!.setVisibility(View.GONE)
                    imgDot2!!.setVisibility(View.GONE)
                    imgDot3!!.setVisibility(View.VISIBLE)
                    imgDot4!!.setVisibility(View.GONE)
                } else if (selectedRepeatType == 3) {
                    imgDot1!!.setVisibility(View.GONE)
                    imgDot2!!.setVisibility(View.GONE)
                    imgDot3!!.setVisibility(View.GONE)
                    imgDot4!!.setVisibility(View.VISIBLE)
                }

                // The repeat rows use ServiceNames kinds 3 to 6 in row order and the reminder rows
                // use kinds 0 to 2, so both dialogs share one listener class without the kinds
                // overlapping.
                cldOption1.setOnClickListener(ServiceNames(activity, dialog, 3))
                cldOption2.setOnClickListener(ServiceNames(activity, dialog, 4))
                cldOption3.setOnClickListener(ServiceNames(activity, dialog, 5))
                cldOption4.setOnClickListener(ServiceNames(activity, dialog, 6))
                dialog.show()
            }

            5 -> {
                val activity: RegisterAnniversaryActivity = target
                // The stored reminder value selects a row only when it is 1, 7 or 30; any other
                // value leaves the three marks at their layout defaults.
                val selectedReminderType: Int = activity.reminderOption.value
                val dialog = Dialog(activity)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                dialog.setCancelable(true)
                dialog.setContentView(R.layout.jalnetec_filter_event_reminder_dialog)
                val tv1dayReminder: TextView = dialog.findViewById(R.id.tv1dayReminder)
                val tv7daysReminder: TextView = dialog.findViewById(R.id.tv7daysReminder)
                val tv30daysReminder: TextView = dialog.findViewById(R.id.tv30daysReminder)
                val imgReminder1: ImageView? = dialog.findViewById(R.id.imgreminderday1)
                val imgReminder7: ImageView? = dialog.findViewById(R.id.imgreminderday7)
                val imgReminder30: ImageView? = dialog.findViewById(R.id.imgreminderday30)

                arrayOf<View>(tv1dayReminder, tv7daysReminder, tv30daysReminder)[0]
                    .setOnTouchListener(AlphaTouchListener(0.3f, 1))
                arrayOf<View>(tv1dayReminder, tv7daysReminder, tv30daysReminder)[1]
                    .setOnTouchListener(AlphaTouchListener(0.3f, 1))
                arrayOf<View>(tv1dayReminder, tv7daysReminder, tv30daysReminder)[2]
                    .setOnTouchListener(AlphaTouchListener(0.3f, 1))
                // Mark the currently selected reminder (days in advance)
                if (selectedReminderType == 1) {
                    imgReminder1!!.setVisibility(View.VISIBLE)
                    imgReminder7!!.setVisibility(View.GONE)
                    imgReminder30!!.setVisibility(View.GONE)
                } else if (selectedReminderType == 7) {
                    imgReminder1!!.setVisibility(View.GONE)
                    imgReminder7!!.setVisibility(View.VISIBLE)
                    imgReminder30!!.setVisibility(View.GONE)
                } else if (selectedReminderType == 30) {
                    imgReminder1!!.setVisibility(View.GONE)
                    imgReminder7!!.setVisibility(View.GONE)
                    imgReminder30!!.setVisibility(View.VISIBLE)
                }

                // The rows for 1, 7 and 30 days map to ServiceNames kinds 0, 1 and 2.
                tv1dayReminder.setOnClickListener(ServiceNames(activity, dialog, 0))
                tv7daysReminder.setOnClickListener(ServiceNames(activity, dialog, 1))
                tv30daysReminder.setOnClickListener(ServiceNames(activity, dialog, 2))
                dialog.show()
            }

            else -> {
                val activity: RegisterAnniversaryActivity = target
                // Only an entry that is already loaded can be deleted; with no entity the click
                // does nothing at all.
                val anniversaryToDelete = activity.anniversaryEntity
                if (anniversaryToDelete != null) {
                    // The entity captured here is the one handed to ProgressDialogCallback kind 3,
                    // along with the activity, and ClickAction(0) is passed as the other callback.
                    DialogUtils.showConfirmDialog(
                        activity,
                        activity.getString(R.string.anniversary_register_delete_confirm),
                        activity.getString(R.string.rel_dialog_option_ok),
                        activity.getString(R.string.rel_dialog_option_cancel),
                        ProgressDialogCallback(anniversaryToDelete, activity, 3),
                        ClickAction(0),
                        false
                    ).show()
                }
            }
        }
    }
}
