/*
 * Bus event carrying PrinterInfo; BluetoothService posts it with null on disconnect.
 */
package bluetooth.service

import app.printer.PrinterInfo

data class PrinterInfoEvent(val printerInfo: PrinterInfo?)
