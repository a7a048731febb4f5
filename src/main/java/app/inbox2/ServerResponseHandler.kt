package app.inbox2

import android.app.Dialog
import com.elsadex.instaxsquarelink.api.responsemodel.ServerResponseModel
import com.elsadex.networkprint.ui.inbox.InboxPreviewActivity
import kotlinx.coroutines.CoroutineScope

/** After the server delete of a sent message: status 0 goes on to [callback], any other shows the error. */
class ServerResponseHandler(
    private val response: ServerResponseModel,
    private val callback: () -> Unit,
    private val dialog: Dialog?,
    private val activity: InboxPreviewActivity
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (response.status == 0) {
            callback()
        } else {
            if (dialog?.isShowing == true) dialog.dismiss()
            InboxPreviewActivity.checkNetworkAndShowError(response.status, activity)
        }
    }
}
