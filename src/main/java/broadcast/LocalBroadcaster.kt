/*
 * Keeps one instance per process, made on the first getInstance call. The receivers map also
 * serves as the lock that guards pendingBroadcasts, and the main-looper handler drains that list
 * when it gets message 1.
 */
package broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.os.Handler
import android.os.Looper
import queue.PendingBroadcast

/**
 * In-process broadcasts: callers register [ReceiverEntry]s under [receivers] and [actions] and
 * queue matched intents in [pendingBroadcasts]; message 1 on [handler] delivers them on the main
 * thread to every entry still registered.
 */
class LocalBroadcaster private constructor(context: Context) {
    /**
     * Every delivered broadcast carries this context to onReceive, not the caller's context.
     */
    @JvmField
    val appContext: Context = context.applicationContext

    @JvmField
    val receivers = HashMap<BroadcastReceiver, ArrayList<ReceiverEntry>>()

    @JvmField
    val actions = HashMap<String, ArrayList<ReceiverEntry>>()

    @JvmField
    val pendingBroadcasts = ArrayList<PendingBroadcast>()

    @JvmField
    val handler = Handler(Looper.getMainLooper()) { message ->
        if (message.what == 1) {
            executePendingBroadcasts()
            true
        } else {
            // Returning false leaves any message other than 1 to the Handler's own handling.
            false
        }
    }

    private fun executePendingBroadcasts() {
        while (true) {
            // The list is copied and cleared under the lock, so broadcasts queued during delivery
            // wait for the next pass of the loop.
            val broadcasts = synchronized(receivers) {
                // Returning here is the only way out of the loop, once the list is found empty.
                if (pendingBroadcasts.isEmpty()) return
                val copy = ArrayList(pendingBroadcasts)
                pendingBroadcasts.clear()
                copy
            }
            for (broadcast in broadcasts) {
                for (entry in broadcast.receivers) {
                    // An entry unregistered after its broadcast was queued is skipped.
                    if (!entry.unregistered) entry.receiver.onReceive(appContext, broadcast.intent)
                }
            }
        }
    }

    companion object {
        private var instance: LocalBroadcaster? = null

        @JvmStatic
        fun getInstance(context: Context): LocalBroadcaster = synchronized(this) {
            // Later calls get the same instance, and their context is ignored.
            instance ?: LocalBroadcaster(context).also { instance = it }
        }
    }
}
