package app.common

import android.app.Activity
import app.jalnetec.ui.UiUtils

/** Small shared helpers. */
object Helpers {
    /** Runs [action] for [activity] once it may read the user's photos (asking first if needed). */
    @JvmStatic
    fun runWithActivity(activity: Activity, action: () -> Unit) = UiUtils.runWithPermissionCheck(activity, action)

    /** [value] rounded to the nearest whole number. */
    @JvmStatic
    fun roundOff(value: Float): Int = Math.round(value)
}
