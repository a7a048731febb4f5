/*
 * Runs one of three deferred actions chosen by kind, casting target and extra for each. Kind 0
 * reads a finished status future and, for statuses that need the user, shows an alert whose
 * positive button hands off to ZalleVioRestrictionAction, passing the status on as that action's
 * request code. Kind 1 captures a screenshot of the preview activity and offers the extra text
 * through a share chooser, but only if the capture file exists. Every other kind closes the dialog
 * and finishes the preview activity.
 */
package app.anniversary.listeners

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.concurrent.futures.ResolvableFuture
import app.jalnetec.state.DialogActionClickListener
import app.jalnetec.util.WeldevikUtils
import com.elsadex.networkprint.R
import com.elsadex.networkprint.ui.anniversary.RegisterAnniversaryActivity
import com.elsadex.networkprint.ui.inbox.InboxPreviewActivity
import java.io.File

/** Deferred actions of the anniversary and inbox screens; [kind] selects the action. */
class ActionRunnable(target: Any, extra: Any, kind: Int) : Runnable {
    val target: Any = target
    val extra: Any = extra
    val kind: Int = kind

    /**
     * Kind 0 needs a RegisterAnniversaryActivity target and a ResolvableFuture extra. Kind 1 needs an
     * InboxPreviewActivity target and share text. Any other kind needs a Dialog target with an
     * InboxPreviewActivity extra.
     */
    override fun run() {
        val payload: Any = extra

        when (kind) {
            0 -> {
                // Result of the unused-app-restriction status query
                val value: Int = ((payload as ResolvableFuture<*>).get() as Number).toInt()
                val activity: RegisterAnniversaryActivity = target as RegisterAnniversaryActivity
                // Statuses 0 and 1 only report an error code, and 3 to 5 show the alert; status 2
                // and any value outside 0 to 5 do nothing.
                if (value == 0) {
                    WeldevikUtils.reportError(2601, "Unused app restriction failed")
                } else if (value == 1) {
                    WeldevikUtils.reportError(2602, "Unused app restriction not available for this app")
                } else if (value == 3 || value == 4 || value == 5) {
                    // The message is chosen by the same API-level split (31+, 30, below 30) that
                    // ZalleVioRestrictionAction uses to pick its settings intent.
                    val msg: String = if (Build.VERSION.SDK_INT >= 31) {
                        activity.getString(R.string.register_unused_farcompatibility_msg3)
                    } else if (Build.VERSION.SDK_INT >= 30) {
                        activity.getString(R.string.register_unused_farcompatibility_msg1)
                    } else {
                        activity.getString(R.string.register_unused_farcompatibility_msg2)
                    }
                    val positive: String = activity.getString(R.string.Goto_Setting_Msg1)
                    // The status (3, 4 or 5) becomes the request code of the settings screen that
                    // the positive button starts.
                    val agree: ZalleVioRestrictionAction = ZalleVioRestrictionAction(activity, value)
                    // With cancelable false and no other button, the alert can only be left
                    // through the positive button.
                    AlertDialog.Builder(activity)
                        .setTitle("")
                        .setMessage(msg)
                        .setCancelable(false)
                        .setPositiveButton(positive, DialogActionClickListener(3, agree))
                        .show()
                }
            }

            1 -> {
                val activity: InboxPreviewActivity = target as InboxPreviewActivity
                // The screenshot result is turned into a string and reparsed as a Uri; its path
                // must be non-null or the !! below throws.
                val captureShareScreen: Uri = Uri.parse(
                    InboxPreviewActivity.captureScreenshot(activity).toString()
                )
                // When the capture file is missing, nothing is shared and no error is shown.
                if (File(captureShareScreen.path!!).exists()) {
                    val text: String = activity.getString(R.string.share_text)
                    val shareIntent: Intent = Intent()
                    shareIntent.setAction(Intent.ACTION_SEND)
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // The shared text is share_text, a blank line, then the extra; for example
                    // "Hi" and "See you" give "Hi\n\nSee you".
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "$text\n\n${payload as String}")
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share_default))
                    shareIntent.setType("text/plain")
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // The activity gets its result back under request code 107.
                    activity.startActivityForResult(Intent.createChooser(shareIntent, null), 107)
                }
            }

            else -> {
                val dialog: Dialog = target as Dialog
                // The dialog is dismissed only if it is still showing, but the activity is
                // finished either way.
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                (payload as InboxPreviewActivity).finish()
            }
        }
    }
}
