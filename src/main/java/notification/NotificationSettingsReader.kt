package notification

import android.app.NotificationManager
import android.content.Context

/** The notifications this app has posted. */
class NotificationSettingsReader(context: Context) {
    val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}
