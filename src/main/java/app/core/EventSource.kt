package app.core

/** Target that an EventSource's callback is told about (DeferredTask kind 0). */
interface EventTarget

/** Callback told of a target and a flag. */
fun interface EventCallback {
    fun dispatch(target: EventTarget, flag: Boolean)
}

/** Holder of the callback that DeferredTask kind 0 runs. */
interface EventSource {
    val callback: EventCallback
}
