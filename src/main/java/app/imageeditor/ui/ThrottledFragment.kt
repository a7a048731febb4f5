/*
 * A Fragment base class whose tryClick returns true at most once per 200 ms of elapsed realtime,
 * and records the time of each accepted click.
 */
package app.imageeditor.ui

import android.os.SystemClock

import androidx.fragment.app.Fragment

open class ThrottledFragment : Fragment() {

    var lastClickTime = 0L

    fun tryClick(): Boolean {
        if(SystemClock.elapsedRealtime() - lastClickTime < 200) return false
        lastClickTime = SystemClock.elapsedRealtime()
        return true
    }
}
