package handlers

import app.logging.Logger
import bluetooth.service.PrinterInfoEvent

/**
 * Kind 10: the pairing screen's subscriber to printer info events; it records each one in the app
 * log (the screen itself follows the connection through its device listener).
 */
class EventHandler(private val kind: Int) : (Any?) -> Any {
    override fun invoke(event: Any?): Any {
        if (kind == 10) {
            Logger.log("BluetoothConnectionActivity, printer info: ${(event as PrinterInfoEvent).printerInfo}")
        }
        return Unit
    }
}
