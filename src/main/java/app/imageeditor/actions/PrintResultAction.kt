package app.imageeditor.actions

import app.bluetooth.PrinterStatus
import app.db.entity.PrintHistoryModel
import app.weldevik.WeldevikError
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity

/**
 * Runs once the print history of a failed multi-copy print is saved (kind 2): the printer's
 * result is then shown.
 */
class PrintResultAction(
    val activity: ImageEditorActivity,
    val kind: Int,
    val status: PrinterStatus,
    val error: WeldevikError?
) : (PrintHistoryModel) -> Unit {
    override fun invoke(saved: PrintHistoryModel) {
        activity.handlePrintResult(status, error, null)
    }
}
