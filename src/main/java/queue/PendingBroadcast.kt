package queue

import android.content.Intent
import broadcast.ReceiverEntry

/** A local broadcast waiting to be delivered to the receivers its intent matched. */
class PendingBroadcast(
    @JvmField val intent: Intent,
    @JvmField val receivers: ArrayList<ReceiverEntry>,
    @Suppress("UNUSED_PARAMETER") kind: Int
)
