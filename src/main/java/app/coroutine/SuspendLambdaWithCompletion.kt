/*
 * Suspend state machine built on a SuspendContinuation with an explicit context: the first
 * invokeSuspend call runs block with receiver and this object as its continuation, and the
 * resumption after block suspended returns the resumed value.
 */
package app.coroutine

import app.coroutines.SuspendContinuation
import coroutine.context.Continuation2
import coroutine.context.CoroutineContext
import functions.BlockFunction

class SuspendLambdaWithCompletion(
    completion: Continuation2<Any?>,
    context: CoroutineContext,
    val block: BlockFunction,
    val receiver: Continuation2<Any?>
) : SuspendContinuation(completion, context) {

    /**
     * Phase counter: 0 runs block, 1 returns the resumed result, and 2 means finished, so resuming
     * again throws.
     */
    var label = 0

    override fun invokeSuspend(result: Any?): Any? {
        when {
            label == 0 -> {
                label = 1
                // rethrows if the coroutine was started with a failure
                com.bumptech.glide.e_2.z(result)
                return block.invoke(receiver, this)
            }
            label == 1 -> {
                label = 2
                com.bumptech.glide.e_2.z(result)
                return result
            }
            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
