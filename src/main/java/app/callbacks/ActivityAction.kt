/*
 * Runs one of two app-level actions when invoked, chosen by type: restarting from the splash
 * screen, or opening this app's page in the system settings.
 */
package app.callbacks

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.jalnetec.ui.UiUtils
import com.elsadex.instaxsquarelink.ui.startup.SplashActivity

class ActivityAction(
    val activity: Activity,
    val type: Int
) : Function0<Unit> {
    override fun invoke() {
        when (this.type) {
            0 -> {
                // Restarts the app from the splash screen in a new task
                val intent = Intent(this.activity, SplashActivity::class.java)
                // The splash screen is started in a new task before every activity in this task is
                // finished, and then the process ends with exit status 1.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                this.activity.startActivity(intent)
                this.activity.finishAffinity()
                Runtime.getRuntime().exit(1)
            }
            else -> {
                // Any type other than 0 lands here, so UiUtils.ready is cleared before the
                // settings page is opened for this app's own package.
                UiUtils.ready = false
                val intent = Intent()
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.data = Uri.fromParts("package", this.activity.packageName, null)
                this.activity.startActivity(intent)
            }
        }
    }
}
