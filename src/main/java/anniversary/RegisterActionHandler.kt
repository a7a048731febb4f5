package anniversary

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.elsadex.networkprint.ui.anniversary.RegisterAnniversaryActivity

/**
 * Actions of the register-anniversary screen: 0 leaves without saving, 1 opens the exact-alarm
 * setting of this app, 2 leaves because reminders can't be set, 3 goes on (exact alarms allowed)
 * to the unused-app-restrictions check.
 */
class RegisterActionHandler(private val activity: RegisterAnniversaryActivity, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0, 2 -> activity.finish()
            1 -> activity.resultLauncher.launch(
                Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.fromParts("package", activity.packageName, null))
            )
            3 -> activity.checkZalleVioRestrictions()
        }
    }
}
