/*
 * Shows a one-button alert whose text comes from the "message" argument. The OK button hands this
 * fragment and action 1 to DialogClickListener.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.editor.DialogClickListener

class MessageDialogFragment() : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no arguments bundle, the message is null.
        val alertDialog =
            AlertDialog.Builder(activity).setMessage(arguments?.getString("message"))
                .setPositiveButton(
                    android.R.string.ok, DialogClickListener(this, 1)
                ).create()
        return alertDialog
    }

}
