package listeners

import android.app.Activity
import androidx.activity.OnBackPressedCallback

/**
 * Back on a start-up screen (splash kind 2, terms of use kind 3) leaves the app.
 */
class BackPressHandler(private val activity: Activity, kind: Int) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        activity.finishAffinity()
    }
}
