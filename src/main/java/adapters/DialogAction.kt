package adapters

import android.app.Activity
import android.app.Dialog
import android.view.WindowManager

/** Kind 18: the firmware file could not be prepared; closes its progress dialog. */
class DialogAction(private val dialog: Dialog, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 18 && dialog.isShowing) {
            dialog.dismiss()
            (dialog.ownerActivity as Activity?)?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
