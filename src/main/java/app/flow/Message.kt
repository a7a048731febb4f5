package app.flow

import kotlinx.coroutines.CompletableDeferred

/** A message for an actor; [ack] completes once the message has been handled (or dropped). */
interface Message {
    val ack: CompletableDeferred<*>
}
