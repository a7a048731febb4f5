package app.imageeditor.ui

import android.app.Dialog

/**
 * Runs when the "done" slide of PrintController.showMessage ends: the "printed" dialog shown for
 * an AR print is closed.
 */
class QuirkSettings(val isAr: Boolean, val controller: PrintController, val dialog: Dialog) : Runnable {
    override fun run() {
        if (isAr) {
            controller.dismissSafely(dialog)
        }
    }
}
