package app.futures

import com.google.common.util.concurrent.ListenableFuture

/** Maps a value to a future of the result, or null. */
fun interface AsyncMappedFunction {
    fun apply(input: Any?): ListenableFuture<*>?
}
