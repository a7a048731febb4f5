package app.print

import android.content.Intent
import android.net.Uri
import com.elsadex.instaxsquarelink.ui.settings.BluetoothConnectionActivity

/**
 * Action bound to a BaseScreenActivity: kind 0 opens BluetoothConnectionActivity,
 * any other kind opens the store page of the app and finishes the activity.
 */
class LaunchAction(
    private val activity: BaseScreenActivity,
    private val kind: Int,      // 0 = bluetooth connection, otherwise store page
) : () -> Any? {

    override fun invoke(): Any? {
        // Kind 0 returns the startActivity result. Any other kind returns the finish result.
        return when (kind) {
            0 -> {
                val intent = Intent(activity, BluetoothConnectionActivity::class.java).apply {
                    putExtra("isFromGuidance", false)
                }
                activity.startActivity(intent)
            }
            else -> {
                val uri = Uri.parse("market://details?id=" + activity.applicationContext.packageName)
                activity.openUri(uri)
                // openUri catches any launch failure, so the activity still finishes when nothing
                // can handle the store link.
                activity.finish()
            }
        }
    }
}
