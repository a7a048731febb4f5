package compat

import androidx.core.app.NotificationManagerCompat

object PermissionCompat {
    /** Whether the app may post notifications. */
    @JvmStatic
    fun isGranted(manager: NotificationManagerCompat): Boolean = manager.areNotificationsEnabled()
}
