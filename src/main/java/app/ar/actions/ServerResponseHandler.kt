package app.ar.actions

import android.app.Dialog
import app.imageeditor.ui.ActivityAction
import com.elsadex.instaxsquarelink.api.responsemodel.ServerResponseModel
import com.elsadex.instaxsquarelink.ui.print_history.ImageHistoryPreviewActivity

/**
 * After the server delete of an AR print: the progress dialog closes; status 0 goes on to
 * [source], any other status is shown as an error.
 */
class ServerResponseHandler(
    private val response: ServerResponseModel,
    private val source: ActivityAction,
    private val activity: ImageHistoryPreviewActivity,
    private val dialog: Dialog
) {
    operator fun invoke() {
        if (dialog.isShowing) dialog.dismiss()
        if (response.status == 0) {
            source.invoke()
        } else {
            activity.showErrorDialog(response.status) {}
        }
    }
}
