package app.callbacks2

/** A flag that picks which of two runnables runs. */
class CallbackFlag {
    @Volatile
    var isSet: Boolean = false
}
