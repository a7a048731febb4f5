/*
 * Holds a single shared sender for printer tasks. Each entry point checks its gate, stores its
 * task in activeRequest and calls beginRequest, which starts the task. sendRequest needs only
 * canSend, while sendPatternRequest uses isReady, which also requires a known, supported model.
 */
package app.bluetooth

import app.printer.PrinterStatusBuilder
import printer.weldevik.ColorUpdateCommand
import printer.weldevik.WeldevikResponseHandler

class WeldevikCommandSender : BtCommandBase() {
    companion object {
        val instance = WeldevikCommandSender()
    }

    /**
     * Every false result has already been reported to the callback: NOT_INITIALIZE while
     * deviceInfo or its model number is null, and NOT_SUPPORTED for any model other than "FI017".
     */
    fun isReady(callback: PrinterResultCallback): Boolean {
        return if (canSend(callback)) {
            val modelNumber = deviceInfo?.modelNumber
            when {
                modelNumber == null -> {
                    callback.onResult(PrinterStatus.NOT_INITIALIZE, null)
                    false
                }
                modelNumber != "FI017" -> {
                    callback.onResult(PrinterStatus.NOT_SUPPORTED, null)
                    false
                }
                else -> {
                    true
                }
            }
        } else false
    }

    fun sendRequest(statusBuilder: PrinterStatusBuilder, callback: PrinterStatusCallback) {
        if (canSend(callback)) {
            // Assigned before beginRequest, which starts whatever activeRequest holds.
            activeRequest = WeldevikResponseHandler(statusBuilder, this, callback)
            beginRequest(callback)
        }
    }

    fun sendPatternRequest(patternMode: Int, width: Int, height: Int, rgb24Patterns: ArrayList<Int>, callback: PrinterResultCallback) {
        if (isReady(callback)) {
            activeRequest = ColorUpdateCommand(patternMode, width, height, rgb24Patterns, this, callback)
            beginRequest(callback)
        }
    }
}
