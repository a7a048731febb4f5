package bratalix.network

import android.app.Dialog
import android.widget.TextView
import app.core.UploadStream
import com.elsadex.instaxsquarelink.R
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Shows how far an AR print's upload is ([percent]) in the stream's progress dialog; 100 closes it. */
class BatchRequestCoroutine(
    private val stream: UploadStream,
    private val percent: Int,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val dialog = stream.traceCtx as? Dialog ?: return
        if (percent >= 100) {
            if (dialog.isShowing) dialog.dismiss()
            return
        }
        dialog.findViewById<TextView>(R.id.txtProgress)?.text = "$percent%"
        if (!dialog.isShowing) dialog.show()
    }
}

/** Shows the progress dialog of the upload with [percent] while the connection is checked. */
typealias NetworkCheckCoroutine = BatchRequestCoroutine
