/*
 * Turns a reminder broadcast into a notification. It reads the anniversary back from the JSON
 * extra and makes sure the channel exists. It then builds a notification whose tap opens the
 * anniversary list with that same anniversary attached. The event id is used both as the
 * PendingIntent request code and as the notification id. So each anniversary gets its own
 * notification and tap intent, and a later alarm for the same event replaces the earlier one.
 */
package com.elsadex.networkprint.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.db.entity.AnniversaryEntity
import com.elsadex.networkprint.R
import com.elsadex.networkprint.ui.anniversary.AnniversaryListActivity
import com.google.gson.Gson
import notice.LongTextStyle
import notice.NotificationBuilder

/**
 * The reminder alarm of an anniversary (set by RegisterAnniversaryActivity with the entity as JSON
 * in "Anniversary_Entity"): posts a notification that opens the anniversary list on it.
 */
class AnniversaryReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A broadcast without the extra is ignored and posts nothing.
        val json = intent.getStringExtra("Anniversary_Entity") ?: return
        val anniversary = Gson().fromJson(json, AnniversaryEntity::class.java)
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Creating the channel on every alarm does no harm, because an existing channel with the
        // same id keeps the settings the user chose.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT)
        )
        val open = Intent(context, AnniversaryListActivity::class.java)
            .putExtra("is_from_anniversary_notification", true)
            .putExtra("Anniversary_Entity", anniversary)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val builder = NotificationBuilder(context, CHANNEL).apply {
            notification.icon = R.drawable.app_icon_48dp
            contentTitle = context.getString(R.string.nwp_anniversaries)
            setStyle(LongTextStyle().apply { bigText = anniversary.eventDescription })
            setFlag(Notification.FLAG_AUTO_CANCEL, true)
            // FLAG_UPDATE_CURRENT swaps the extras of an existing PendingIntent with the same
            // request code, so a tap carries the latest anniversary data.
            contentIntent = PendingIntent.getActivity(
                context, anniversary.eventId, open,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }
        // Reusing eventId here means event 7 always posts as notification 7, replacing any earlier
        // one still shown.
        manager.notify(anniversary.eventId, builder.build())
    }

    companion object {
        const val CHANNEL = "weldevikAnniversary"
    }
}
