/*
 * Coroutine body that reports a network download to the server and passes the returned status to a
 * dialog callback. The server id comes from the activity's intent extras and the setting id from
 * the current app setting; the call runs on the IO dispatcher while the callback runs back on the
 * caller's dispatcher.
 */
package app.imageeditor.ui

import app.api.WeldevikApiClient
import app.api.UpdateNetworkDownloadCall
import core.AppContext
import app.printer2.Defaults
import com.elsadex.instaxsquarelink.api.responsemodel.UpdateNetworkDownloadResponse
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadNetworkStatusCoroutine(
        val activity: ImageEditorActivity,
        val callback: DialogConfigurer
    ) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
            // Null when the intent has no networkServerUid extra; it is passed to the call
            // unchanged.
            val id = activity.intent.getStringExtra("networkServerUid")
            val settingId = Defaults.toId(AppContext.getInstance().currentSetting())

            // The request runs on the IO dispatcher; the status is handed back here
            withContext(Dispatchers.IO, UpdateNetworkDownloadCall(WeldevikApiClient, settingId, id, true)).also { x ->
                val status = (x as UpdateNetworkDownloadResponse).status
                // Runs after withContext returns, so the callback is back on the dispatcher that
                // launched this coroutine.
                callback.invoke(status)
            }
        }
}
