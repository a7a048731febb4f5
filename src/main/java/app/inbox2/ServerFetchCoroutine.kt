/*
 * Fetches inbox data for the preview screen's message as a suspend function object. The request
 * runs on the IO dispatcher, and its response goes to ServerResponseHandler on the main thread
 * together with the callback and the optional dialog.
 */
package app.inbox2

import android.app.Dialog
import api.ApiClient
import com.elsadex.instaxsquarelink.api.responsemodel.ServerResponseModel
import com.elsadex.networkprint.ui.inbox.InboxPreviewActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ServerFetchCoroutine(private val activity: InboxPreviewActivity,
                           private val inboxNumber: Int,
                           private val callback: () -> Unit,
                           private val dialog: Dialog?) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val retryingPrintCall = ApiClient.instance
        // A missing entity or uid sends an empty string; an exception from getInboxData propagates
        // out of invoke, and the handler is then never launched.
        val uid = activity.inboxEntity?.serverUid ?: ""
        val response: ServerResponseModel = withContext(Dispatchers.IO) {
            retryingPrintCall.getInboxData(inboxNumber, uid)
        }
        // The server response is handled on the main thread
        CoroutineScope(Dispatchers.Main).launch(
                block = ServerResponseHandler(response, callback, dialog, activity))
    }
}
