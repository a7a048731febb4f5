package app.imageeditor.ui

import android.app.Dialog

/**
 * Tap on the copy count of the print dialog (kind 1): the dialog closes with the count chosen.
 */
class CameraQuirks(val controller: PrintController, val kind: Int) : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {
        controller.dismissSafely(dialog)
    }
}
