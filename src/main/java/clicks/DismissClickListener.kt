package clicks

import android.app.Dialog
import android.view.View

/** Closes dialog, then runs action (kinds 12 OK and 13 cancel of the top screen's permission dialog). */
class DismissClickListener(private val dialog: Dialog, private val action: () -> Any?, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        action()
    }
}
