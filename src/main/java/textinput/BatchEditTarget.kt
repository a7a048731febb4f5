package textinput

/** An editor whose changes can be grouped into one batch edit. */
interface BatchEditTarget {
    fun beginBatchEdit(): Boolean
    fun endBatchEdit(): Boolean
}
