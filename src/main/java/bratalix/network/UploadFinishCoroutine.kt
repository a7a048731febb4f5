package bratalix.network

import android.app.Dialog
import app.core.UploadStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * End of an AR print's upload (ActionTask kind 7, after the progress was set to 100): the 100%
 * stays visible for a moment, then the stream's progress dialog is closed.
 */
class UploadFinishCoroutine(private val stream: UploadStream) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(FINISH_DELAY_MS)
        val dialog = stream.traceCtx as? Dialog ?: return
        if (dialog.isShowing) dialog.dismiss()
    }

    companion object {
        const val FINISH_DELAY_MS = 300L
    }
}
