package app.coroutines

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Starts the app's coroutines (kotlinx.coroutines builders). */
object CoroutineLauncher {

    /**
     * Launches [block] in [scope]. Bit 1 of [mask] leaves [context] out (an empty context, as
     * callers passing null do); the coroutine always starts at once.
     */
    @JvmStatic
    fun launch(scope: CoroutineScope, context: CoroutineContext?, block: suspend CoroutineScope.() -> Unit, mask: Int): Job {
        val launchContext = if (mask and 1 != 0) EmptyCoroutineContext else context!!
        return scope.launch(launchContext, block = block)
    }

    /** A scope with its own Job running in [context]. */
    @JvmStatic
    fun createScope(context: CoroutineContext): CoroutineScope = CoroutineScope(context)

    @JvmStatic
    fun scope(context: CoroutineContext): CoroutineScope = createScope(context)

    @JvmStatic
    fun create(context: CoroutineContext): CoroutineScope = createScope(context)

    suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
        kotlinx.coroutines.withContext(context, block)
}
