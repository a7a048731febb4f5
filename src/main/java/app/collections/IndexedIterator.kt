/*
 * Iterates by position over one of three sources, chosen by type. Type 0 reads an
 * AbstractReadOnlyList through count and get, type 1 reads a ViewGroup's children, and any other
 * type reads an array. index is the next position to return. Only mode 1 supports remove.
 */
package app.collections

import android.view.ViewGroup

open class IndexedIterator(val source: Any, val type: Int): MutableIterator<Any?> {
    var index: Int = 0

    constructor(array: Array<out Any?>) : this(array, 2)

    override fun hasNext(): Boolean {
        return when (type) {
            0 -> index < (source as AbstractReadOnlyList<*>).count
            1 -> index < (source as ViewGroup).childCount
            else -> index < (source as Array<out Any?>).size
        }
    }

    override fun next(): Any? {
        when (type) {
            // Mode 0 checks bounds first and throws NoSuchElementException once index reaches
            // count.
            0 -> if (!hasNext()) {
                throw NoSuchElementException()
            } else {
                val i = index++
                return (source as AbstractReadOnlyList<*>).get(i)
            }
            // Mode 1 advances without a bounds check. A null child at that position throws
            // IndexOutOfBoundsException, with index already advanced.
            1 -> {
                val i = index++
                return (source as ViewGroup).getChildAt(i) ?: throw IndexOutOfBoundsException()
            }
            else -> {
                try {
                    return (source as Array<out Any?>)[index++]
                } catch (e: ArrayIndexOutOfBoundsException) {
                    // Undoes the post-increment, so a failed next leaves index where it was.
                    index--
                    throw NoSuchElementException(e.message)
                }
            }
        }
    }

    override fun remove() {
        when (type) {
            0 -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
            // The pre-decrement targets the child returned by the last next. After child 2 is
            // returned, index is 3; child 2 is removed, index becomes 2, and the following
            // children shift down to meet it.
            1 -> (source as ViewGroup).removeViewAt(--index)
            else -> throw UnsupportedOperationException("Operation is not supported for read-only collection")
        }
    }
}
