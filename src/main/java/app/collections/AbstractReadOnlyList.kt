/*
 * Implements List on top of count and on get, which List leaves abstract, so every read operation
 * comes from those two. size and isEmpty read count, and iterator returns an IndexedIterator in
 * mode 0 that calls get for each index. contains, containsAll, indexOf, equals, hashCode and
 * toString all walk that iterator. listIterator and subList return ReadOnlyListIterator and
 * ReadOnlySubList objects built over this list.
 */
package app.collections

abstract class AbstractReadOnlyList<out E> : List<E> {
    abstract val count: Int

    final override val size: Int
        get() {
            return count
        }

    /**
     * Linear scan that compares elements with ==, so the elements' equals decides the result. An
     * empty list returns false at once.
     */
    override fun contains(element: @UnsafeVariance E): Boolean {
        if (this.isEmpty()) {
            return false
        }
        val iterator = this.iterator()
        while (iterator.hasNext()) {
            if (iterator.next() == element) {
                return true
            }
        }
        return false
    }

    /**
     * An empty argument returns true. Otherwise the scan stops at the first element that
     * this.contains rejects, so a subclass that overrides contains changes this result too.
     */
    final override fun containsAll(elements: Collection<@UnsafeVariance E>): Boolean {
        if (!elements.isEmpty()) {
            val iterator = elements.iterator()
            while (iterator.hasNext()) {
                if (!this.contains(iterator.next())) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Equal only to another List with the same size and equal elements in the same order. The size
     * check comes first, so the two iterators advance in step and the other one cannot run out
     * first.
     */
    final override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        } else if (other !is List<*>) {
            return false
        } else {
            val otherList = other as Collection<*>
            if (this.size == otherList.size) {
                val otherListIterator = otherList.iterator()
                val iterator = this.iterator()
                while (iterator.hasNext()) {
                    if (iterator.next() != otherListIterator.next()) {
                        return false
                    }
                }
                return true
            }
            return false
        }
    }

    /**
     * Uses the same formula as java.util.List hashCode, with null counting as 0. For [1, 2]:
     * 1*31+1 = 32, then 32*31+2 = 994.
     */
    final override fun hashCode(): Int {
        var result = 1
        for (element in this) {
            result = result * 31 + (element?.hashCode() ?: 0)
        }
        return result
    }

    override fun indexOf(element: @UnsafeVariance E): Int {
        var index = 0
        val iterator = this.iterator()
        while (iterator.hasNext()) {
            if (iterator.next() == element) {
                return index
            }
            ++index
        }
        return -1
    }

    override fun isEmpty(): Boolean {
        return count == 0
    }

    @Suppress("UNCHECKED_CAST")
    final override fun iterator(): Iterator<E> {
        // Mode 0 of IndexedIterator reads this list through count and get. The cast only narrows
        // its Any? element type.
        return IndexedIterator(this, 0) as Iterator<E>
    }

    /**
     * Walks backwards from size. By the ListIterator contract, nextIndex() right after a matching
     * previous() is that element's index, so a match at index 2 returns 2.
     */
    override fun lastIndexOf(element: @UnsafeVariance E): Int {
        val iterator = listIterator(size)
        while (iterator.hasPrevious()) {
            if (iterator.previous() == element) {
                return iterator.nextIndex()
            }
        }
        return -1
    }

    final override fun listIterator(): ListIterator<E> {
        return ReadOnlyListIterator(this, 0)
    }

    final override fun listIterator(index: Int): ListIterator<E> {
        return ReadOnlyListIterator(this, index)
    }

    final override fun subList(fromIndex: Int, toIndex: Int): List<E> {
        return ReadOnlySubList(this, fromIndex, toIndex)
    }

    @Suppress("UNCHECKED_CAST")
    final override fun toString(): String {
        // MappedFunction mode 0 prints the list itself as "(this Collection)" instead of
        // formatting it again, so a list that contains itself does not recurse.
        return joinToString(", ", "[", "]", transform = MappedFunction(this, 0) as (E) -> CharSequence)
    }
}
