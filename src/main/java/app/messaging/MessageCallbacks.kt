package app.messaging

import app.flow.Message
import kotlinx.coroutines.CancellationException

/** Callbacks of the message actor. */
object MessageCallbacks {
    /** A message that was never handled: its sender is told why (or that the scope ended). */
    @JvmField
    val onUndelivered: (Any?, Throwable?) -> Unit = { message, cause ->
        (message as Message).ack.completeExceptionally(
            cause ?: CancellationException("The scope was cancelled before the message was handled")
        )
    }
}
