/*
 * Represents the context with no elements: lookups give null, fold returns its start value, plus
 * returns the other context, and key removal returns itself.
 */
package coroutine.context

import kotlin.Function2
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Key
import java.io.Serializable

class EmptyContext : CoroutineContext, Serializable {

    companion object {
        /**
         * CombinedContext and ContextFolder test for emptiness by identity against this instance,
         * so empty results must be this object.
         */
        @JvmField
        val EMPTY: CoroutineContext = EmptyContext()
    }

    @Suppress("UNCHECKED_CAST")
    override fun <E : CoroutineContext.Element> get(key: Key<E>): E? = null

    override fun <R> fold(
        initial: R,
        operation: Function2<R, CoroutineContext.Element, R>
    ): R = initial

    override fun plus(context: CoroutineContext): CoroutineContext = context

    override fun minusKey(key: Key<*>): CoroutineContext = this

    override fun hashCode(): Int = 0

    override fun toString(): String = "EmptyCoroutineContext"
}
