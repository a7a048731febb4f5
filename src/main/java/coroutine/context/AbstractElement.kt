package coroutine.context

import kotlin.Function2 as BlockFunction
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element as ContextElementOrNull
import kotlin.coroutines.CoroutineContext.Key
import android.support.v4.media.a_2

/**
 * Every override works on this single element; only minusKey and get can be overridden further.
 */
abstract class AbstractElement(final override val key: Key<*>) :
    ContextElementOrNull {
    /**
     * One element folds as a one-element context, so operation runs exactly once with this.
     */
    final override fun <R> fold(
        initial: R,
        operation: BlockFunction<R, ContextElementOrNull, R>
    ): R = operation(initial, this)

    override fun minusKey(key: Key<*>): CoroutineContext = a_2.s(this, key)

    override fun <E : ContextElementOrNull> get(key: Key<E>): E? = a_2.l(this, key)

    final override fun plus(context: CoroutineContext): CoroutineContext =
        a_2.v(this, context)
}
