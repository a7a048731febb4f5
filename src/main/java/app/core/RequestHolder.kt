package app.core

/** Holder of a handler that is asked for a number of items. */
interface RequestHolder {
    val handler: Handler

    fun interface Handler {
        fun request(count: Int)
    }
}
