package printer

import app.bluetooth.PrinterStatus
import app.printer.PrinterInfo

/** Told of the outcome of a printer request and the printer's info. */
fun interface PrinterStatusListener {
    fun onStatusChanged(status: PrinterStatus, info: PrinterInfo?)
}
