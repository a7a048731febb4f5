package compat

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/** The notification manager whose permission the network print needs. */
class PermissionManager(context: Context) {
    val manager: NotificationManagerCompat = NotificationManagerCompat.from(context)
}
