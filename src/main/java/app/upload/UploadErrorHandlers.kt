package app.upload

import app.jalnetec.util.WeldevikUtils
import kotlinx.coroutines.CoroutineExceptionHandler

/** Failures of the network print upload coroutines are reported, not thrown on. */
object UploadErrorHandlers {
    @JvmField
    val handler = CoroutineExceptionHandler { _, e ->
        e.printStackTrace()
        WeldevikUtils.reportError(1017, "Network print upload: " + e.message)
    }
}
