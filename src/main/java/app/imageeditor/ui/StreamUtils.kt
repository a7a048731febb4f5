package app.imageeditor.ui

import android.os.Handler
import android.os.Looper
import app.bluetooth.PrinterStatus
import app.weldevik.WeldevikError

/**
 * Result of the print job that PrintController.initPrinter starts (kind 2): the copy is settled on
 * the main thread, which counts it and ends or continues the copy loop.
 */
class StreamUtils(val controller: PrintController, val kind: Int) : (PrinterStatus, WeldevikError?) -> Unit {
    override fun invoke(status: PrinterStatus, error: WeldevikError?) {
        Handler(Looper.getMainLooper()).post {
            EditorCompletionTask(status, controller, error, 0).run()
        }
    }
}
