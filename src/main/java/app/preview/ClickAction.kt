package app.preview

import android.content.DialogInterface

/**
 * The OK button of a notice dialog: closes the dialog and runs the action held for it (kind 4 the
 * restart action of a link notice, 5 the location retry).
 */
class ClickAction(val action: Any?, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        when (action) {
            is Function0<*> -> action.invoke()
            is Runnable -> action.run()
        }
    }
}
