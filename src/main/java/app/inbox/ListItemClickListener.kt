/*
 * Handles a tap on a list row by opening an edit or preview screen for that row's entity, with the
 * screen chosen by mode. Mode 0 reads the anniversary listener from the holder and opens the
 * anniversary register screen in edit mode. Any other mode reads the inbox listener, clears the
 * item's inbox flag and cancels its notification when it has a server UID, then opens the inbox
 * preview. The holder must implement ActivityRunnable and each listener's context must be the
 * matching activity, or the casts throw.
 */
package app.inbox

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elsadex.networkprint.ui.anniversary.AnniversaryListActivity
import com.elsadex.networkprint.ui.anniversary.RegisterAnniversaryActivity
import com.elsadex.networkprint.ui.inbox.InboxActivity
import com.elsadex.networkprint.ui.inbox.InboxPreviewActivity
import app.db.entity.AnniversaryEntity
import app.db.entity.InboxEntity
import app.anniversary.listeners.DateSelectionListener
import notification.NotificationSettingsReader
import app.settings.AppHelper

class ListItemClickListener(
    val holder: RecyclerView.ViewHolder,
    val position: Int,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        // The position is fixed when the listener is built, and items.get uses it as it stands, so
        // the list must still hold that index when the row is tapped.
        val b = position

        when (mode) {
            0 -> {
                val anniversaryViewHolder = (holder as ActivityRunnable).anniversaryListener as DateSelectionListener
                val anniversaryEntity = anniversaryViewHolder.items.get(b) as AnniversaryEntity
                val context: Context = anniversaryViewHolder.context as AnniversaryListActivity
                val intent = Intent(context, RegisterAnniversaryActivity::class.java)
                intent.putExtra("Anniversary_Entity", anniversaryEntity)
                intent.putExtra("IsAnniversaryEdit", true)
                context.startActivity(intent)
            }

            else -> {
                val inboxListener = (holder as ActivityRunnable).inboxListener as DateSelectionListener
                val arrayList = inboxListener.items
                val str = (arrayList.get(b) as InboxEntity).serverUid
                val context2: Context = inboxListener.context as InboxActivity
                // A null serverUid skips the flag and notification cleanup, but the preview still
                // opens.
                if (str != null) {
                    AppHelper.getPoolInstance().setInboxFlag(str, false)
                    val notificationSettingsListener = NotificationSettingsReader(context2)
                    val inboxNotificationId = AppHelper.getPoolInstance().getInboxNotificationId(str)
                    val notificationManager = notificationSettingsListener.notificationManager
                    // The notification id is looked up in the pool by the same UID, and cancel is
                    // called with a null tag, so only the id selects the notification.
                    notificationManager.cancel(null, inboxNotificationId)
                }
                val entity = arrayList.get(b) as InboxEntity
                val intent2 = Intent(context2, InboxPreviewActivity::class.java)
                intent2.putExtra("inbox_preview_Entity", entity)
                context2.startActivity(intent2)
            }
        }
    }

}
