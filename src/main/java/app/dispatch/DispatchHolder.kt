package app.dispatch

import android.hardware.camera2.CameraCaptureSession
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Y_2
import app.bluetooth.PrinterResultCallback
import app.bluetooth.PrinterStatus
import app.databinding.FgIconEditMenuBinding
import app.imageeditor.ui.EditorCompletionTask
import app.imageeditor.ui.PrintController
import app.logging.Logger2
import app.weldevik.WeldevikError
import java.util.Date
import java.util.concurrent.Executor

/**
 * Holder shared by several small roles; [kind] decides what [first] and [second] hold:
 * 4 the print-image send listener (PrintController, send start Date), 8 the gallery preview's
 * colour list click target (PreviewSaveToGalleryActivity, colour list), 10 a capture session with
 * the executor its callbacks run on (before API 28), 20 the sticker edit screen's view binding
 * (root layout, menu binding).
 */
class DispatchHolder : PrinterResultCallback {
    @JvmField
    val kind: Int
    @JvmField
    var first: Any? = null
    @JvmField
    var second: Any? = null

    constructor(first: Any?, second: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    constructor(session: CameraCaptureSession, executor: Executor) : this(session, executor, 10)

    @Suppress("UNUSED_PARAMETER")
    constructor(root: ConstraintLayout, toolbar: Y_2, menu: FgIconEditMenuBinding) : this(root, menu, 20)

    /** Kind 4: the PrintController; kind 20: the menu binding. */
    val primary: Any?
        get() = if (kind == 20) second else first

    /** Kind 20: the root layout. */
    val rootView: View
        get() = first as ConstraintLayout

    /** Kind 8: the preview screen. */
    val activity: Any?
        get() = first

    /** Kind 8: the colour list the adapter shows. */
    val colors: Any?
        get() = second

    /**
     * Kind 4: moves the print frame by the share of the image sent so far (0..100); the whole
     * distance is the controller's progress.
     */
    fun scheduleUpdate(percent: Int) {
        val controller = first as PrintController
        controller.context.runOnUiThread {
            controller.frameLayout.translationY = controller.progress * percent / 100f
        }
    }

    /** Kind 4: the print run's result, handled on the main thread. */
    override fun onResult(communicationResult: PrinterStatus, value: WeldevikError?) {
        val controller = first as PrintController
        Logger2.log("print image sent: " + communicationResult + " after " + (Date().time - (second as Date).time) + " ms")
        Handler(Looper.getMainLooper()).post(EditorCompletionTask(communicationResult, controller, value, 1))
    }

    companion object {
        /** Settles a print result: closes the dialogs and ends or continues the copy loop. */
        @JvmStatic
        fun dismissAll(controller: PrintController, status: PrinterStatus?, error: WeldevikError?) {
            EditorCompletionTask(status, controller, error, 0).run()
        }
    }
}
