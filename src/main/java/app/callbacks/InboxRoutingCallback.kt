/*
 * Decides where to go after a link download for the print inbox, and closes the downloader screen
 * on every path.
 */
package app.callbacks

import android.content.Intent
import app.download.ActivityController
import core.AppContext
import com.elsadex.instaxsquarelink.ui.dynamiclink.DynamicLinkDownloaderActivity
import com.elsadex.instaxsquarelink.ui.guidance.GuidanceActivity

class InboxRoutingCallback(
    val activity: DynamicLinkDownloaderActivity
) : ActivityController {
    override fun onResult(success: Boolean, filePath: String?, secondaryPath: String?, message: String?) {
        if (!success) {
            this.activity.finishActivity()
            return
        }

        // When the screen was opened from the inbox it only closes. The ignore-case comparison is
        // false when the extra is missing, so that case goes on to routing.
        val callingActivity = this.activity.intent.getStringExtra("IntentParamCallingActivity")
        if (callingActivity.equals("InboxActivity", true)) {
            this.activity.finishActivity()
            return
        }

        // The first-run flag defaults to true, so guidance type 2 is shown until
        // SectionClickListener clears the flag at guidance position 2.
        val isFirstRun = AppContext.preferenceStore()
            .preferences
            .getBoolean("isNetworkPrintFirstRun", true)
        if (isFirstRun) {
            val intent = Intent(this.activity, GuidanceActivity::class.java)
            intent.putExtra("GuidanceType", 2)
            this.activity.startActivity(intent)
        } else {
            val intent = Intent()
                .setClassName("com.elsadex.weldevikSquareLink", "com.elsadex.networkprint.ui.inbox.InboxActivity")
            this.activity.startActivity(intent)
        }
        this.activity.finishActivity()
    }
}
