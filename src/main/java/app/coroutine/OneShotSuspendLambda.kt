/*
 * Two-step suspend state machine: the first invokeSuspend call runs block with receiver and this
 * object as its continuation, and the resumption after block suspended returns the resumed value.
 */
package app.coroutine

import app.coroutines.SuspendLambdaBase
import coroutine.context.Continuation2
import functions.BlockFunction

class OneShotSuspendLambda(
    completion: Continuation2<Any?>,
    val receiver: Continuation2<Any?>,
    val block: BlockFunction
) : SuspendLambdaBase(completion) {

    /**
     * 0 before start, 1 while block may be suspended, 2 once done; any further call throws.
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
