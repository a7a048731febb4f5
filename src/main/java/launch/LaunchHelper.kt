package launch

import android.app.Activity

object LaunchHelper {
    /** Runs a menu action of activity (opening its feature's first screen). */
    @JvmStatic
    fun launch(activity: Activity, action: () -> Unit) {
        if (!activity.isFinishing) action()
    }
}
