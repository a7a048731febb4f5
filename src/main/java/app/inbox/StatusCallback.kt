package app.inbox

import app.bluetooth.PrinterStatus
import app.weldevik.WeldevikError as ColorPattern

/** Told when the printer has taken an LED colour pattern. */
interface StatusCallback {
    fun onStatusChanged(status: PrinterStatus, pattern: ColorPattern?)
}
