package broadcast

import android.content.BroadcastReceiver
import android.content.IntentFilter

/** One registration of [receiver] for [filter] with the [LocalBroadcaster]. */
class ReceiverEntry(@JvmField val filter: IntentFilter, @JvmField val receiver: BroadcastReceiver) {
    /** Set while a broadcast being matched has already collected this entry. */
    @JvmField
    var broadcasting = false

    @JvmField
    var unregistered = false

    override fun toString() = "Receiver{$receiver filter=$filter}"
}
