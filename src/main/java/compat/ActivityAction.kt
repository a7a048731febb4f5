package compat

import android.content.Context

/** Whether unused-app restrictions (auto-revoke of permissions) apply to this app (API 30+). */
object ActivityAction {
    @JvmStatic
    fun isAvailable(context: Context): Boolean = !context.packageManager.isAutoRevokeWhitelisted
}
