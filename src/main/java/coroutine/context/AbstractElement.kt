/*
 * Base for single-element coroutine contexts whose key is fixed at construction. fold applies the
 * operation once, to the element itself. Key removal, lookup and combining are handed to helpers
 * in a_2.
 */
package coroutine.context

import kotlin.Function2
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Key
import android.support.v4.media.a_2

abstract class AbstractElement(final override val key: Key<*>) :
    CoroutineContext.Element {
    final override fun <R> fold(
        initial: R,
        operation: Function2<R, CoroutineContext.Element, R>
    ): R = operation(initial, this)

    override fun minusKey(key: Key<*>): CoroutineContext = a_2.s(this, key)

    override fun <E : CoroutineContext.Element> get(key: Key<E>): E? = a_2.l(this, key)

    final override fun plus(context: CoroutineContext): CoroutineContext =
        a_2.v(this, context)
}
