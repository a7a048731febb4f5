package stats

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * Handler of the product-analytics statistics thread. The analytics service it reported to is not
 * part of this build, so its messages are dropped.
 */
class StatsHandler(looper: Looper, private val owner: Any?, private val kind: Int) : Handler(looper) {
    override fun handleMessage(msg: Message) {}
}
