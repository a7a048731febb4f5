/*
 * Sends the analytics enable choice on the IO dispatcher and passes the result to a
 * ConnectResultHandler.
 */
package app.device.connection

import android.app.Dialog
import app.api.WeldevikApiClient
import app.api.SendAnalyticsStatusAction
import com.elsadex.instaxsquarelink.ui.settings.SettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun connectAndNotify(enable: Boolean, dialog: Dialog, activity: SettingsActivity) {
    val instance = WeldevikApiClient.instance
    val handler = ConnectResultHandler(dialog, enable, activity)
    // SendAnalyticsStatusAction is the block that withContext runs, so the caller suspends until
    // it finishes.
    withContext(Dispatchers.IO, SendAnalyticsStatusAction(instance, enable, handler))
}
