package tasks

import request.PendingRequest

/** Runs a deferred step: kind 7 sends the pending request again. */
class DelayedTask(
    private val target: Any?,
    private val request: PendingRequest,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            7 -> request.send()
            else -> throw IllegalArgumentException("DelayedTask kind $kind")
        }
    }
}
