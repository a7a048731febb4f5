package app.printer2

import app.logging.Logger2
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/** Logs the failure of a background server call ([kind] names the call) instead of crashing. */
class CoroutineErrorHandler(key: CoroutineContext.Key<*>, private val kind: Int) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
        Logger2.log("server call $kind failed: $exception")
    }
}

/** The same handler under the name the inbox delete uses. */
typealias DelayedAction = CoroutineErrorHandler
