/*
 * Stores a coroutine context as a left-leaning chain in which each node holds one element plus
 * everything added before it, and the innermost end is a non-combined context. Lookup and key
 * removal walk from the outer node inward, while fold visits the innermost element first. plus
 * rebuilds chains through ContextFolder.combine, and equality compares element counts and then
 * membership.
 */
package coroutine.context

import kotlin.Function2
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Key
import java.io.Serializable

class CombinedContext(
    val element: CoroutineContext.Element,
    val left: CoroutineContext
) : CoroutineContext, Serializable {

    private val size: Int get() {
        var cur = this
        // Starts at 2, counting this node's element and the innermost non-combined left; each
        // nested node adds one, so CombinedContext(a, CombinedContext(b, c)) gives 3.
        var size = 2
        while (true) {
            cur = cur.left as? CombinedContext ?: return size
            size++
        }
    }

    private fun contains(element: CoroutineContext.Element): Boolean = this[element.key] == element

    private fun containsAll(context: CombinedContext): Boolean {
        var cur = context
        while (true) {
            if (!contains(cur.element)) return false
            // The chain is expected to end in a single element, which is checked last.
            cur = cur.left as? CombinedContext ?: return contains(cur.left as CoroutineContext.Element)
        }
    }

    override fun <R> fold(initial: R, operation: Function2<R, CoroutineContext.Element, R>): R =
        operation(left.fold(initial, operation), element)

    override fun <E : CoroutineContext.Element> get(key: Key<E>): E? {
        var cur = this
        while (true) {
            // The outer element is checked before the left part, so for a shared key the outermost
            // element is returned.
            cur.element[key]?.let { return it }
            val next = cur.left
            if (next is CombinedContext) {
                cur = next
            } else {
                return next[key]
            }
        }
    }

    override fun minusKey(key: Key<*>): CoroutineContext {
        // If this node holds the key, dropping it leaves just left. Returning this when left is
        // unchanged keeps the same instance, and a left that became empty collapses to the lone
        // element.
        element[key]?.let { return left }
        val newLeft = left.minusKey(key)
        return when {
            newLeft === left -> this
            newLeft === EmptyContext.EMPTY -> element
            else -> CombinedContext(element, newLeft)
        }
    }

    override fun equals(other: Any?): Boolean =
        this === other || other is CombinedContext && other.size == size && other.containsAll(this)

    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun toString(): String =
        "[" + (fold<Any?>("", ContextFolder.joinNames) as String) + "]"

    override fun plus(context: CoroutineContext): CoroutineContext =
        if (context === EmptyContext.EMPTY) this
        else context.fold<Any?>(this, ContextFolder.combine) as CoroutineContext
}
