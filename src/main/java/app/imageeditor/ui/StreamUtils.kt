package app.imageeditor.ui

import android.os.Handler
import android.os.Looper
import app.bluetooth.PrinterStatus
import app.weldevik.WeldevikError

/**
 * Result of the printer re-initialisation that PrintController.initPrinter starts (kind 2): on OK
 * the next copy is sent, any other result ends the print run.
 */
class StreamUtils(val controller: PrintController, val kind: Int) : (PrinterStatus, WeldevikError?) -> Unit {
    override fun invoke(status: PrinterStatus, error: WeldevikError?) {
        Handler(Looper.getMainLooper()).post {
            if (status == PrinterStatus.OK) {
                controller.stopped = false
                controller.runAfterDismiss(ActionTask(controller, 1))
            } else {
                EditorCompletionTask(status, controller, error, 0).run()
            }
        }
    }
}
