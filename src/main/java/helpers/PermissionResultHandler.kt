package helpers

import android.app.Activity
import androidx.core.app.ActivityCompat

/**
 * Told whether the permissions a screen needs are all granted; when not, asks for them (request
 * code [requestCode]).
 */
class PermissionResultHandler(private val activity: Activity, private val requestCode: Int) : (Boolean, Array<String>) -> Unit {
    override fun invoke(allGranted: Boolean, permissions: Array<String>) {
        if (!allGranted) ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }
}
