package app.async

import androidx.concurrent.futures.k_2
import androidx.concurrent.futures.n_2
import app.collections.MappedFunction
import app.messaging.MessageCallbacks
import app.registry.PluginRegistry
import f5.A_2
import f5.P
import f5.p0_2
import f5.w_2
import h5.b_2
import h5.d_2
import h5.g_2
import h5.h_2
import java.util.concurrent.CancellationException

/**
 * One callback type serves two roles picked by kind: 0 completes a future from a finished job, and
 * any other value drains a closed queue.
 */
class CompletionCallback(
    val first: Any,
    val second: Any,
    val kind: Int,
) : Function1<Throwable?, Unit> {
    override fun invoke(cause: Throwable?) {
        when (kind) {
            0 -> {
                // Hands the outcome of the finished job to the completer.
                val completer = first as k_2
                if (cause != null) {
                    // Cancellation is not passed on as a failure. The completer is flagged, and
                    // its three fields are cleared only if cancelling the future returns true.
                    if (cause is CancellationException) {
                        completer.d = true
                        val future: n_2? = completer.b
                        if (future != null && future.b.cancel(true)) {
                            completer.a = null
                            completer.b = null
                            completer.c = null
                        }
                    } else {
                        completer.b(cause)
                    }
                } else {
                    val state = (second as A_2).C()
                    // With no cause, the job must already hold a final state. A state still of
                    // type P is rejected rather than delivered.
                    if (state is P) {
                        throw IllegalStateException("This job has not completed yet")
                    }
                    // An f5.n_2 state is rethrown from its a field instead of completing the
                    // completer with a value.
                    if (state is f5.n_2) {
                        throw state.a
                    }
                    completer.a(w_2.q(state))
                }
            }
            else -> {
                // Closes the queue, then passes every element still in it to the undelivered handler.
                (first as MappedFunction).invoke(cause)
                val registry = second as PluginRegistry
                (registry.tertiary as b_2).h(false, cause)
                // Each pass removes at most one element. Looping until a pass yields nothing sends
                // every remaining element to the undelivered handler exactly once.
                while (true) {
                    val channel = registry.tertiary as b_2
                    val receiversUpdater = b_2.d
                    val receivers = receiversUpdater.get(channel)
                    val sendersUpdater = b_2.c
                    val senders = sendersUpdater.get(channel)
                    var result: Any?
                    if (channel.r(senders, true)) {
                        result = g_2(channel.m())
                    } else {
                        result = h5.i.b
                        // Only the low 60 bits of senders are compared. For example, a senders
                        // value of 2^60 + 5 counts as 5, so receivers below 5 means elements may
                        // remain.
                        if (receivers < (senders and 0xfffffffffffffffL)) {
                            val token = d_2.k
                            var segment = b_2.h.get(channel) as h5.j_2
                            while (true) {
                                if (channel.r(sendersUpdater.get(channel), true)) {
                                    result = g_2(channel.m())
                                    break
                                }
                                val index = receiversUpdater.getAndIncrement(channel)
                                val segmentSize = d_2.b
                                // For example, with segmentSize 32, index 70 maps to segment 2,
                                // position 6.
                                val segmentId = index / segmentSize
                                val position = (index % segmentSize).toInt()
                                val current: h5.j_2
                                if (segment.c != segmentId) {
                                    // A null lookup drops this index and retries with the next
                                    // one.
                                    current = channel.l(segmentId, segment) ?: continue
                                } else {
                                    current = segment
                                }
                                val cellResult = channel.A(current, position, index, token)
                                if (cellResult === d_2.m) {
                                    val waiter = token as? p0_2
                                    waiter?.a(current, position)
                                    channel.C(index)
                                    current.h()
                                    break
                                }
                                if (cellResult !== d_2.o) {
                                    if (cellResult === d_2.n) {
                                        throw IllegalStateException("unexpected")
                                    }
                                    current.a()
                                    result = cellResult
                                    break
                                }
                                // Each cell is claimed by its own getAndIncrement, so two passes
                                // never read the same index.
                                if (index < channel.p()) {
                                    current.a()
                                }
                                segment = current
                            }
                        }
                    }
                    // An h_2 result counts as empty and ends the drain just like null.
                    if (result is h_2) {
                        result = null
                    }
                    if (result == null) break
                    MessageCallbacks.onUndelivered.invoke(result, cause)
                }
            }
        }
    }
}
