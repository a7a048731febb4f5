package system

import android.content.Context
import androidx.core.os.UserManagerCompat

/** Whether the user has unlocked the device since boot (credential-protected storage is usable). */
object UserUnlockChecker {
    @JvmStatic
    fun isUnlocked(context: Context): Boolean = UserManagerCompat.isUserUnlocked(context)
}
