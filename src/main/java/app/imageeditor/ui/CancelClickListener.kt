package app.imageeditor.ui

import android.content.DialogInterface

/**
 * The "cancel" of many dialogs and callbacks: a dialog button dismisses its dialog, a call does
 * nothing more. kind tells the callers apart; target is what the caller hands along.
 */
class CancelClickListener(@JvmField val target: Any?, @JvmField val kind: Int) : () -> Unit,
    DialogInterface.OnClickListener {

    constructor(kind: Int) : this(null, kind)

    override fun invoke() {
    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        invoke()
    }
}
