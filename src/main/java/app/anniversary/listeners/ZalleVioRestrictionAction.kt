/*
 * Opens the system settings screen for this app's unused-app restrictions and starts it for a
 * result, using the value it was given as the request code. It chooses the intent by API level. It
 * throws UnsupportedOperationException when WeldevikUtils reports the feature unsupported, before
 * any intent is built.
 */
package app.anniversary.listeners

import android.content.Intent
import android.net.Uri
import android.os.Build
import app.jalnetec.util.WeldevikUtils
import com.elsadex.networkprint.ui.anniversary.RegisterAnniversaryActivity

/** Opens the system screen where the unused-app restrictions of this app are managed. */
class ZalleVioRestrictionAction(val activity: RegisterAnniversaryActivity, val referenceField: Int) : () -> Unit {
    override fun invoke() {
        val requestCode: Int = referenceField
        val currentPkg: String = activity.packageName
        if (!WeldevikUtils.isAutoRevokeSupported(activity.packageManager)) {
            throw UnsupportedOperationException("Unused App Restriction features are not available on this device")
        }
        val uri: Uri = Uri.fromParts("package", currentPkg, null)
        // API 31 and up uses the app details screen, and API 30 uses the auto-revoke action
        // unchanged. Below 30 the same action is pinned to the package WeldevikUtils finds, and a
        // null package makes the !! throw.
        val intent: Intent = if (Build.VERSION.SDK_INT >= 31) {
            Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(uri)
        } else {
            val auto: Intent = Intent(android.content.Intent.ACTION_AUTO_REVOKE_PERMISSIONS).setData(uri)
            if (Build.VERSION.SDK_INT >= 30) {
                auto
            } else {
                val pkg: String? = WeldevikUtils.findPermissionAgentPackage(activity.packageManager)
                auto.setPackage(pkg!!)
            }
        }
        // As used by ActionRunnable, the request code is the status that led here: 3, 4 or 5.
        activity.startActivityForResult(intent, requestCode)
    }
}
