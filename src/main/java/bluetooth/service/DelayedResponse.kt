package bluetooth.service

import app.bluetooth.PrinterStatus
import app.weldevik.WeldevikError

/**
 * A step result handled later on the main thread: kind 0 the keep-alive (CONNECT again), kind 1
 * the printer-info step (then the keep-alive).
 */
class DelayedResponse(
    private val service: BluetoothService,
    private val status: PrinterStatus,
    private val error: WeldevikError?,
    private val kind: Int
) : Runnable {
    override fun run() {
        val next = if (kind == 0) ServiceAction.CONNECT else ServiceAction.EXTEND_AUTOSLEEP_TIME
        BluetoothService.handleResponse(service, status, error, next)
    }
}
