/*
 * Walks an AbstractReadOnlyList in both directions with one cursor that sits between elements.
 * next reads at the cursor and then moves it up; previous moves it down and then reads.
 */
package app.collections

/** List iterator over a read-only list, starting before [index]; it cannot change the list. */
class ReadOnlyListIterator<E>(private val list: AbstractReadOnlyList<E>, private var index: Int) : ListIterator<E> {

    init {
        // index may equal count, which places the cursor after the last element.
        if (index < 0 || index > list.count) {
            throw IndexOutOfBoundsException("index: $index, size: ${list.count}")
        }
    }

    override fun hasNext(): Boolean = index < list.count

    override fun next(): E {
        if (!hasNext()) throw NoSuchElementException()
        return list[index++]
    }

    override fun hasPrevious(): Boolean = index > 0

    override fun nextIndex(): Int = index

    override fun previous(): E {
        if (!hasPrevious()) throw NoSuchElementException()
        return list[--index]
    }

    override fun previousIndex(): Int = index - 1
}
