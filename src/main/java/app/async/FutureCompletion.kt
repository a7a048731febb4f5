package app.async

import androidx.concurrent.futures.CallbackToFutureAdapter
import app.collections.MappedFunction
import app.messaging.MessageCallbacks
import app.dispatch.ComponentHelper as PluginRegistry
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.channels.Channel

/**
 * One callback type serves two roles picked by kind: 0 completes a future from a finished job, and
 * any other value drains a closed queue.
 */
class CompletionCallback(
    val first: Any,
    val second: Any,
    val kind: Int,
) : Function1<Throwable?, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(cause: Throwable?) {
        when (kind) {
            0 -> {
                // Hands the outcome of the finished job to the completer.
                val completer = first as CallbackToFutureAdapter.Completer<Any?>
                if (cause != null) {
                    // Cancellation is not passed on as a failure: the future is cancelled.
                    if (cause is CancellationException) {
                        completer.setCancelled()
                    } else {
                        completer.setException(cause)
                    }
                } else {
                    // With no cause, the job must already hold a final state; an unfinished job
                    // throws, and a failed one rethrows its failure.
                    completer.set((second as Deferred<Any?>).getCompleted())
                }
            }
            else -> {
                // Closes the queue, then passes every element still in it to the undelivered handler.
                (first as MappedFunction).invoke(cause)
                val registry = second as PluginRegistry
                val channel = registry.tertiary as Channel<Any?>
                channel.close(cause)
                // Each pass removes at most one element, so every remaining element reaches the
                // undelivered handler exactly once.
                while (true) {
                    val result = channel.tryReceive().getOrNull() ?: break
                    MessageCallbacks.onUndelivered.invoke(result, cause)
                }
            }
        }
    }
}
