/*
 * One class serves as both the event-bus test and the cast, with kind choosing the event type. As
 * used in BaseScreenActivity, the kind 0 test and kind 1 cast handle DynamicLinkCheckEvent, while
 * the kind 2 test and kind 3 cast handle PrinterInfoEvent.
 */
package app.print

import bluetooth.service.PrinterInfoEvent
import app.callelix.DynamicLinkCheckEvent
import function.CompleterCallback
import function.Transform

class StatusFilterMapper(private val kind: Int) : CompleterCallback<Any>, Transform<Any, Any> {

    companion object {
        @JvmField
        val printerStatusFilter = StatusFilterMapper(0)

        @JvmField
        val printerStatusMapper = StatusFilterMapper(1)

        @JvmField
        val printerInfoFilter = StatusFilterMapper(2)

        @JvmField
        val printerInfoMapper = StatusFilterMapper(3)
    }

    /**
     * A cast to the wrong type throws ClassCastException, so each mapper must run after its
     * matching filter.
     */
    override fun apply(obj: Any): Any = when (kind) {
        1 -> obj as DynamicLinkCheckEvent
        else -> obj as PrinterInfoEvent
    }

    override fun test(obj: Any): Boolean = when (kind) {
        0 -> obj is DynamicLinkCheckEvent
        else -> obj is PrinterInfoEvent
    }
}
