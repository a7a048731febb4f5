package app.flow

import app.dispatch.ComponentHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.ensureActive
import java.util.concurrent.atomic.AtomicInteger

/**
 * The actor's consuming loop: hands queued messages to the actor's handler until none is left
 * pending (the actor is a ComponentHelper of kind 13).
 */
class MessageLoop(private val actor: ComponentHelper, private val unused: Any?) : suspend (CoroutineScope) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(scope: CoroutineScope) {
        val remaining = actor.holder as AtomicInteger
        check(remaining.get() > 0)
        do {
            scope.ensureActive()
            (actor.secondary as MessageHandler).handle((actor.tertiary as Channel<Message>).receive())
        } while (remaining.decrementAndGet() != 0)
    }
}
