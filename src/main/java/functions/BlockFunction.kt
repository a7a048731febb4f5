package functions

/**
 * A two-argument block (a coroutine body: receiver and continuation, or an item and its position).
 */
interface BlockFunction : Function2<Any?, Any?, Any?>
