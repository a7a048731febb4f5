package app.location

import android.content.DialogInterface

/**
 * The OK of the "location service is off" dialog (kind 6): the dialog closes and the action
 * that needed the permission goes ahead.
 */
class LocationPermissionHelper2(private val kind: Int, private val onGranted: () -> Any?) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
        onGranted()
    }
}
