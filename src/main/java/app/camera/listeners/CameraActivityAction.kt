/*
 * Packages one CameraActivity action as a no-argument function chosen by actionId: 0 finishes the
 * activity, and every other id opens the system app-details settings screen for this app. Ids
 * other than 0 and 1 also set permissionRequested first.
 */
package app.camera.listeners

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.elsadex.instaxsquarelink.ui.weldevikCamera.CameraActivity

class CameraActivityAction(
    private val activity: CameraActivity,
    private val actionId: Int
) : () -> Unit {

    override fun invoke() {
        when (actionId) {
            0 -> {
                activity.finish()
            }

            1 -> {
                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", activity.packageName, null)

                activity.startActivity(intent)
            }

            else -> {
                // Only this branch sets the flag before leaving for settings.
                activity.permissionRequested = true

                val intent = Intent()
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", activity.packageName, null)

                activity.startActivity(intent)
            }
        }
    }

}
