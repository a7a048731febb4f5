package app.ar.runner

import android.app.Activity

/**
 * Click runner of an AR editor list: the screen, the condition under which taps are ignored
 * ([condition] answers a Boolean) and the time of the last accepted tap.
 */
class ActivityRunner(@JvmField val activity: Activity, @JvmField val condition: () -> Any?) {
    @JvmField
    var lastClickTime: Long = 0L

    val busyCheck: () -> Any? get() = condition
}
