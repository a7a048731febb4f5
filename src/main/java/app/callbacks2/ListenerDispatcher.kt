/*
 * Consumer that routes a value by kind. Kind 0 forwards it to target, kind 1 posts it to a
 * DispatchHolder, and any other kind delivers it to the listeners registered in n0.d_2.d under the
 * key in target.
 */
package app.callbacks2

import androidx.core.util.Consumer
import app.dispatch.DispatchHolder

class ListenerDispatcher(
    var target: Any? = null,
    private val kind: Int = 0
) : Consumer<Any?> {

    override fun accept(value: Any?) {
        when (kind) {
            0 -> {
                val listener = target as Consumer<Any?>?
                if (listener == null) throw NullPointerException("Listener is not set.")
                listener.accept(value)
            }
            1 -> {
                // A null value is replaced by n0.c_2(-3), so postResult never gets null.
                val result = value as n0.c_2? ?: n0.c_2(-3)
                (target as DispatchHolder).postResult(result)
            }
            else -> {
                val receipt = value as n0.c_2?
                val receiptId = target as String
                val registered = synchronized(n0.d_2.c) {
                    // The list is removed under the lock, so each set of listeners fires once. A
                    // missing key returns without calling anything.
                    val list = n0.d_2.d.getOrDefault(receiptId, null) as ArrayList<Consumer<Any?>>? ?: return
                    n0.d_2.d.remove(receiptId)
                    list
                }
                // Listeners are called after the synchronized block, so no callback runs while the
                // lock is held.
                registered.forEach { it.accept(receipt) }
            }
        }
    }
}
