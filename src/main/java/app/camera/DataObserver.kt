package app.camera

/** Told each new value of a data stream. */
interface DataObserver {
    fun onNewData(value: Any?)

    fun onError(error: Throwable)
}
