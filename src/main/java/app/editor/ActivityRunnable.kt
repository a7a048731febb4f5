package app.editor

import android.content.DialogInterface

/** Shared dialog-button listeners of the editor screens. */
object ActivityRunnable {
    /** A "cancel" button: only closes its dialog. */
    @JvmField
    val cancelListener = DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
}
