package app.collections

object ArrayUtils {
    /** Whether the array holds an element equal to [element]; null entries are allowed. */
    @JvmStatic
    fun <T> contains(array: Array<out T>, element: T): Boolean = array.indexOf(element) >= 0
}
