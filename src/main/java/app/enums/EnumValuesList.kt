/*
 * A read-only list over an array of enum constants. contains and indexOf use the element's ordinal
 * as a direct index, so their answers are correct when the array is in ordinal order.
 */
package app.enums

import java.io.Serializable

internal class EnumValuesList(
    private val values: Array<out Enum<*>>
) : AbstractList<Enum<*>>(), Serializable {

    override val size: Int
        get() = values.size

    override fun contains(element: Enum<*>): Boolean {
        val ordinal = element.ordinal
        // A constant of another enum whose ordinal is in range fails the equality check, so
        // contains returns false.
        return ordinal in values.indices && values[ordinal] == element
    }

    override fun get(index: Int): Enum<*> {
        if (index < 0 || index >= values.size) {
            throw IndexOutOfBoundsException("index: $index, size: ${values.size}")
        }
        return values[index]
    }

    override fun indexOf(element: Enum<*>): Int {
        val ordinal = element.ordinal
        return if (ordinal in values.indices && values[ordinal] == element) ordinal else -1
    }

    override fun lastIndexOf(element: Enum<*>): Int {
        // Any match indexOf finds sits at its ordinal, so the first and last index are the same.
        return indexOf(element)
    }

}
