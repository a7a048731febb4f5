package download

import app.printer2.DownloadTarget
import kotlin.coroutines.CoroutineContext

/** A network-print image to download; [listener] gets the saved path. */
class DownloadTask(
    url: String,
    path: String,
    private val listener: (String?) -> Unit,
    responseHandler: CoroutineContext
) : DownloadTarget(url, path, responseHandler, null) {
    override fun onDownloaded(path: String) = listener(path)
}
