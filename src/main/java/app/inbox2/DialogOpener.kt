/*
 * Works as a coroutine exception handler: the error code is worked out on the calling thread,
 * while the dialog and the error display are handled on the UI thread.
 */
package app.inbox2

import android.app.Dialog
import com.elsadex.networkprint.ui.inbox.InboxPreviewActivity
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/** A failed server delete closes the progress [dialog] and shows the network error. */
class DialogOpener(private val dialog: Dialog, private val activity: InboxPreviewActivity) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        val code = api.ApiClient.errorType(exception)
        activity.runOnUiThread {
            // Only a showing dialog is dismissed, so one already closed is left alone.
            if (dialog.isShowing) dialog.dismiss()
            InboxPreviewActivity.checkNetworkAndShowError(code, activity)
        }
    }
}
