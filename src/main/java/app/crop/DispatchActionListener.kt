package app.crop

import android.app.Dialog
import android.view.View

/**
 * Buttons of a custom settings dialog: kind 8 (OK) hands the dialog to [callback], which reads the
 * choice from it, then closes it; any other kind (cancel) closes the dialog and runs [callback].
 */
class DispatchActionListener(private val callback: Any?, private val dialog: Dialog, private val kind: Int) :
    View.OnClickListener {

    @Suppress("UNCHECKED_CAST")
    override fun onClick(view: View) {
        when (kind) {
            8 -> {
                (callback as (Any?) -> Any?).invoke(dialog)
                dialog.dismiss()
            }
            else -> {
                dialog.dismiss()
                (callback as () -> Unit).invoke()
            }
        }
    }
}
