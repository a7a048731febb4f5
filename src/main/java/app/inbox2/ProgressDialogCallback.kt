package app.inbox2

import android.app.Dialog
import app.db.entity.AnniversaryEntity
import app.settings.AppHelper
import com.elsadex.networkprint.ui.anniversary.RegisterAnniversaryActivity
import com.elsadex.networkprint.ui.inbox.InboxPreviewActivity

/**
 * Ends a delete. kind 0/1 ([first] the preview, [second] its progress dialog): the server has let
 * the message go, so it is deleted here too, off the main thread. kind 2 ([first] the dialog,
 * [second] the preview): the message is gone, the dialog closes and the preview ends. kind 3
 * ([first] the anniversary, [second] its screen): the anniversary's reminder is cancelled, it is
 * deleted and the screen ends.
 */
class ProgressDialogCallback(private val first: Any?, private val second: Any?, private val kind: Int) : () -> Unit {

    constructor(dialog: Dialog, activity: InboxPreviewActivity) : this(dialog, activity, 2)

    override fun invoke() {
        when (kind) {
            0, 1 -> {
                val activity = first as InboxPreviewActivity
                val dialog = second as Dialog
                Thread { InboxPreviewActivity.deleteInboxEntry(dialog, activity) }.start()
            }
            2 -> {
                val dialog = first as Dialog
                val activity = second as InboxPreviewActivity
                activity.runOnUiThread {
                    if (dialog.isShowing) dialog.dismiss()
                    activity.finish()
                }
            }
            3 -> {
                val anniversary = first as AnniversaryEntity
                val activity = second as RegisterAnniversaryActivity
                val pool = AppHelper.getPoolInstance()
                activity.cancelReminder(pool.getAlarmRequestCode(anniversary.eventId))
                pool.deleteAnniversary(anniversary)
                RegisterAnniversaryActivity.anniversaryChanged = true
                activity.finish()
            }
        }
    }
}
