/*
 * Presents the range fromIndex until toIndex of another AbstractReadOnlyList without copying it,
 * shifting each index by the start offset.
 */
package app.collections

import app.checks.IndexChecks
import java.util.RandomAccess

class ReadOnlySubList<E>(private val source: AbstractReadOnlyList<E>, fromIndex: Int, toIndex: Int) : AbstractReadOnlyList<E>(), RandomAccess {
    private val offset: Int
    override val count: Int

    init {
        this.offset = fromIndex
        IndexChecks.checkRangeIndexes(fromIndex, toIndex, source.count)
        this.count = toIndex - fromIndex
    }

    override operator fun get(index: Int): E {
        val count = this.count
        // Bounds are checked against this view's count before the offset is added. With fromIndex
        // 2 and toIndex 5, count is 3 and get(1) reads source index 3.
        if (index < 0 || index >= count) {
            throw IndexOutOfBoundsException("index: $index, size: $count")
        }
        return this.source.get(this.offset + index)
    }
}
