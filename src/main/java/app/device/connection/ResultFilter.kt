/*
 * Shared mapper and filter instances for Rx streams, chosen by kind: FILTER_EMPTY rejects every
 * item, EVENT_FILTER passes only ConnectionStateEvent items, EVENT_MAPPER casts items to that
 * type, and FILTER_NON_NULL's apply hands a Throwable to RxJavaPlugins.onError and returns null.
 */
package app.device.connection

import app.callelix.ConnectionStateEvent as BusEvent
import io.reactivex.plugins.RxJavaPlugins
import function.CompleterCallback as Filter
import function.Transform as Mapper

class ResultFilter(@JvmField val kind: Int) : Mapper<Any, Any?>, Filter<Any> {
    override fun apply(item: Any): Any? {
        when (kind) {
            1 -> {
                RxJavaPlugins.onError(item as Throwable)
                return null
            }

            else -> return item as BusEvent
        }
    }

    override fun test(item: Any): Boolean {
        when (kind) {
            0 -> return false
            else -> return item is BusEvent
        }
    }

    companion object {
        @JvmField
        val FILTER_EMPTY = ResultFilter(0)

        @JvmField
        val FILTER_NON_NULL = ResultFilter(1)

        @JvmField
        val EVENT_FILTER = ResultFilter(2)

        @JvmField
        val EVENT_MAPPER = ResultFilter(3)
    }
}
