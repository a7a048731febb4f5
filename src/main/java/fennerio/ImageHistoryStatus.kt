package fennerio

import callback.DownloadCallback
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The end of a network-print step on the main thread: [mode] 0 hands [value] (the id) to
 * [callback], or reports 1211 when there is none; any other mode is the error code to report.
 */
class ImageHistoryStatus(
    private val mode: Int,
    private val callback: DownloadCallback,
    private val value: String?,
    private val downloader: NetworkPrintDownloader,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (mode != 0) {
            downloader.reportError(mode)
        } else if (value != null) {
            callback(value)
        } else {
            downloader.reportError(1211)
        }
    }
}
