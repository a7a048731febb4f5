package app.bluetooth

/**
 * Callback of a setting request (WeldevikCommandSender.sendRequest). A PrinterResultListener also
 * gets the printer's reply as a PrinterStatusBuilder through onModel.
 */
typealias PrinterStatusCallback = PrinterResultCallback
