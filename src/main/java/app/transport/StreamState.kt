package app.transport

/** Receiving side of a message stream: its message reader and its failure handling. */
interface StreamState {
    val deframer: Deframer

    fun handleFailure(cause: Throwable)

    /** Reads messages off the stream and hands out as many as have been requested. */
    interface Deframer {
        var pendingDeliveries: Long

        fun isClosed(): Boolean

        fun deliver()
    }
}
