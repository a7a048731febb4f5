package app.dispatch

import android.app.Activity
import app.jalnetec.state.DialogUtils

/**
 * Kind 2: shows [message] in a one-button dialog on [activity] (the Bluetooth connection screen's
 * connection errors); nothing is shown once the screen is finishing or destroyed.
 */
class MessageRunnable(private val activity: Activity, private val message: String, private val kind: Int) : Runnable {
    override fun run() {
        if (!activity.isFinishing && !activity.isDestroyed) {
            DialogUtils.showMessageDialog(activity, "", message, null)
        }
    }
}
