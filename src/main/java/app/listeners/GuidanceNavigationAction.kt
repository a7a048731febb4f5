package app.listeners

import android.content.Intent
import com.elsadex.instaxsquarelink.ui.guidance.GuidanceActivity
import com.elsadex.instaxsquarelink.ui.settings.BluetoothConnectionActivity
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity

/**
 * Where the first-run guidance dialog leads: 1 the top screen, 2 the printer connection screen
 * (opened from the guidance). The guidance screen closes either way.
 */
class GuidanceNavigationAction(private val activity: GuidanceActivity, private val kind: Int) : () -> Unit {
    override fun invoke() {
        val intent = if (kind == 2) {
            Intent(activity, BluetoothConnectionActivity::class.java).putExtra("isFromGuidance", true)
        } else {
            Intent(activity, TopScreenActivity::class.java).putExtra("pushRedirectUrl", "null")
        }
        activity.startActivity(intent)
        activity.finish()
    }
}
