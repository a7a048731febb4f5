/*
 * Builds the permission alert with OK and Cancel buttons, wired to PermissionDialogClickListener
 * with actions 0 and 1.
 */
package app.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

class PermissionDialogFragment() : DialogFragment() {

    /**
     * These fields are shared by every instance and read by the click listener only when a button
     * is tapped. The last values set therefore apply to whichever dialog is showing.
     */
    companion object {
        var permission: String = ""
        var requestCode: Int = 0
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val alertDialog =
            AlertDialog.Builder(activity).setMessage(arguments?.getString(""))
                .setPositiveButton(
                    android.R.string.ok, PermissionDialogClickListener(
                        this,
                        0
                    )
                ).setNegativeButton(
                    android.R.string.cancel, PermissionDialogClickListener(
                        this,
                        1
                    )
                ).create()
        return alertDialog
    }

}
