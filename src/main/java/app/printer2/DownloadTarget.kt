package app.printer2

import android.app.Activity
import app.network.api.NetworkPrintApi
import app.network.api.RalneLioApi
import kotlinx.coroutines.CoroutineScope
import okhttp3.ResponseBody
import restclient.ApiResult
import java.io.File
import java.io.IOException
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * A file to fetch from [url] into [path] (see DeferredAction kind 2). Failures go to the exception
 * handler in [coroutineContext]; [activity], if any, shows the default error.
 */
abstract class DownloadTarget(
    @JvmField val url: String,
    @JvmField val path: String,
    @JvmField val coroutineContext: CoroutineContext,
    @JvmField val activity: Activity?
) {
    /** Called on the download thread once the file is complete at [path]. */
    abstract fun onDownloaded(path: String)

    /** Told how much of the file has arrived, in percent; nothing by default. */
    open fun onProgress(percent: Int) {}
}

/** Writes a downloaded body to the target's path; an HTTP error is thrown as an IOException. */
internal fun saveDownload(result: ApiResult<ResponseBody>, target: DownloadTarget) {
    val body = result.body
    if (!result.isSuccessful || body == null) throw IOException("HTTP ${result.code()} for ${target.url}")
    val file = File(target.path)
    file.parentFile?.mkdirs()
    file.writeBytes(body.bytes())
    target.onDownloaded(file.path)
}

/** Downloads a network-print image. */
class NetworkDownloadCoroutine(
    private val api: NetworkPrintApi,
    private val target: DownloadTarget,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = saveDownload(api.downloadFile(target.url), target)
}

/** Downloads an AR print's file. */
class ArDownloadCoroutine(
    private val api: RalneLioApi,
    private val target: DownloadTarget,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = saveDownload(api.downloadFile(target.url), target)
}
