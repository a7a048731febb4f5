package tasks

/** Work handed to the main thread to be done there. */
fun interface QueuedTask {
    fun perform()
}
