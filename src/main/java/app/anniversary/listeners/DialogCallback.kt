/*
 * Acts on one untyped argument according to kind. Kinds 0 to 2 expect an AlertDialog.Builder and
 * give it an empty title, a message and cancelable true; kinds 0 and 2 use the same message. Kind
 * 3 takes the text from the title input dialog and, unless it is the cancel marker, writes it to
 * the title field and marks the form as changed. Every other kind forwards an Int to the target,
 * which must implement InboxPreviewRefreshCallback, as an error code.
 */
package app.anniversary.listeners

import android.app.AlertDialog
import app.inbox2.InboxPreviewRefreshCallback
import com.elsadex.networkprint.R
import com.elsadex.networkprint.ui.anniversary.RegisterAnniversaryActivity

/** Callbacks for the register-anniversary dialogs; [kind] selects the action. */
class DialogCallback(target: Any, kind: Int) : (Any?) -> Unit {
    val target: Any = target
    val kind: Int = kind

    override fun invoke(argument: Any?) {
        val value: Any? = argument
        val activity = target

        when (kind) {
            0 -> {
                // These kinds only configure the builder they receive; none of them shows it.
                val builder: AlertDialog.Builder = value as AlertDialog.Builder
                builder.setTitle("")
                builder
                    .setMessage((activity as RegisterAnniversaryActivity).getString(R.string.register_screen_tagtitle_msgbox_msg2))
                    .setCancelable(true)
            }

            1 -> {
                val builder: AlertDialog.Builder = value as AlertDialog.Builder
                builder.setTitle("").setMessage((activity as RegisterAnniversaryActivity).getString(R.string.register_nocamera_permission_msg2)).setCancelable(true)
            }

            2 -> {
                val builder: AlertDialog.Builder = value as AlertDialog.Builder
                builder.setTitle("")
                builder
                    .setMessage((activity as RegisterAnniversaryActivity).getString(R.string.register_screen_tagtitle_msgbox_msg2))
                    .setCancelable(true)
            }

            3 -> {
                val text: String = value as String
                // "_cancelled_" is the result of a cancelled input dialog
                if (text != "_cancelled_") {
                    (activity as RegisterAnniversaryActivity).binding.titleText.setText(text)

                    // The display is refreshed after the new title is set, and the form is then
                    // flagged as having unsaved changes.
                    activity.refreshDisplay()
                    (activity as RegisterAnniversaryActivity).hasUnsavedChanges = true
                }
            }
            else -> {
                // The cast throws if the argument is not an Int.
                val code = value as Int
                (activity as InboxPreviewRefreshCallback).onErrorCode(code)
            }
        }
    }
}
