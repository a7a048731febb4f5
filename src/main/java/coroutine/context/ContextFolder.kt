/*
 * Supplies the two fold operations that CombinedContext uses. One builds the comma-joined text for
 * toString. The other adds elements one at a time to a growing context, replacing any element with
 * the same key and keeping the interceptor outermost.
 */
package coroutine.context

import kotlin.Function2
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Key
import kotlin.coroutines.ContinuationInterceptor
import kotlin.jvm.internal.Lambda

// Fold steps of CombinedContext: kind 0 joins element names, any other kind adds an element to a context
class ContextFolder(arity: Int, private val kind: Int) : Lambda<Any?>(arity),
    Function2<Any?, Any?, Any?> {

    companion object {
        /**
         * Shared instances of arity 2, used by toString and plus.
         */
        @JvmField
        val joinNames = ContextFolder(2, 0)

        @JvmField
        val combine = ContextFolder(2, 1)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val acc = p1 as String
                val element = p2 as CoroutineContext.Element
                // The first element gives "a" and later ones are appended, so three elements fold
                // to "a, b, c".
                return if (acc.isEmpty()) element.toString() else "$acc, $element"
            }

            else -> {
                val acc = p1 as CoroutineContext
                val element = p2 as CoroutineContext.Element
                // Dropping the old element under the same key makes the new one replace it instead
                // of adding a duplicate.
                val removed = acc.minusKey(element.key)
                if (removed === EmptyContext.EMPTY) {
                    return element
                }
                // the interceptor is kept as the last element of the combined context
                val interceptor = removed[ContinuationInterceptor.Key] as CoroutineContext.Element?
                return if (interceptor == null) {
                    CombinedContext(element, removed)
                } else {
                    val left = removed.minusKey(ContinuationInterceptor.Key)
                    if (left === EmptyContext.EMPTY) {
                        CombinedContext(interceptor, element)
                    } else {
                        CombinedContext(interceptor, CombinedContext(element, left))
                    }
                }
            }
        }
    }
}
