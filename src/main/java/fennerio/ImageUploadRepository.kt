package fennerio

import android.os.Handler
import android.os.Looper
import app.logging.Logger2
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArDataDownloaderActivity
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Exception handler of a background server or download job; it reports the failure, as an error
 * code (see [api.ApiClient.errorType]), to whatever started the job: a network-print download, an
 * AR data download, a short-URL request ((status, link, message) callback) or a plain completion
 * callback, or an AR print's upload. Anything else is only logged.
 */
class ImageUploadRepository(private val target: Any?) :
    AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {

    @Suppress("UNCHECKED_CAST")
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        Logger2.log("background job failed: $exception")
        val code = api.ApiClient.errorType(exception)
        when (target) {
            is NetworkPrintDownloader -> target.reportError(code)
            is ArDataDownloaderActivity -> Handler(Looper.getMainLooper()).post { target.showError(code) }
            is Function3<*, *, *, *> -> Handler(Looper.getMainLooper()).post {
                (target as (Int, String?, String?) -> Unit)(code, null, null)
            }
            is Function0<*> -> Handler(Looper.getMainLooper()).post { target() }
            // An AR print's upload stops: its progress dialog closes; what is not marked uploaded stays to send.
            is app.core.UploadStream -> Handler(Looper.getMainLooper()).post { (target.traceCtx as android.app.Dialog).dismiss() }
        }
    }
}
