package app.coroutines

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.CoroutineContext

object EmptyMarker {
    /** The context key under which coroutines look up their exception handler. */
    @JvmField
    val key: CoroutineContext.Key<CoroutineExceptionHandler> = CoroutineExceptionHandler
}
