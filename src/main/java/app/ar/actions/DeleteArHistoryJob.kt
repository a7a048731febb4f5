/*
 * Deletes a print-history entry on the server and passes the reply to the UI. invoke runs the
 * retrying call on the IO dispatcher, logs the returned status, then launches
 * ServerResponseHandler on the main thread.
 */
package app.ar.actions

import android.app.Dialog
import app.api.WeldevikApiClient
import app.api.RetryingStatusCall
import app.imageeditor.ui.ActivityAction
import app.logging.Logger2
import com.elsadex.instaxsquarelink.api.responsemodel.ServerResponseModel
import com.elsadex.instaxsquarelink.ui.print_history.ImageHistoryPreviewActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeleteArHistoryJob(
    private val label: String,
    private val printId: Int,
    private val source: ActivityAction,
    private val activity: ImageHistoryPreviewActivity,
    private val dialog: Dialog
) {

    suspend operator fun invoke() {
        val response =
            withContext(Dispatchers.IO) {
                RetryingStatusCall(WeldevikApiClient.instance, printId, label).invoke()
            }
        // Throws ClassCastException if the call returns anything other than a ServerResponseModel.
        val model = response as ServerResponseModel
        Logger2.log(printer.weldevik.EffectUtils.buildMessageWithValue(model.status, "deleteRalneLioHistory : Response : "))
        // The handler runs in a new scope on Main, so invoke returns without waiting for it to
        // finish.
        CoroutineScope(Dispatchers.Main).launch {
            ServerResponseHandler(model, source, activity, dialog).invoke()
        }
    }
}
