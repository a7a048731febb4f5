package listener

/** Told of a value. */
fun interface ValueListener<T> {
    fun onValue(value: T)
}
