package request

/** A printer request that can be sent (again). */
fun interface PendingRequest {
    fun send()
}
