/*
 * Handles both buttons of the permission dialog. It acts through the dialog's parent fragment when
 * there is one, and otherwise through its activity. The permission name and request code are read
 * from PermissionDialogFragment's shared companion fields at tap time, so they must be set before
 * a button is tapped.
 */
package app.dialog

import android.content.DialogInterface

/**
 * Action 0 requests the permission, any other action closes the hosting activity.
 */
class PermissionDialogClickListener(
    private val fragment: PermissionDialogFragment,
    private val action: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (action) {
            // A parent fragment takes precedence over the activity. If neither is present, the tap
            // does nothing.
            0 -> when {
                fragment.parentFragment != null -> {
                    fragment.parentFragment!!.requestPermissions(
                        arrayOf(PermissionDialogFragment.permission),
                        PermissionDialogFragment.requestCode
                    )
                }

                fragment.activity != null -> {
                    fragment.activity!!.requestPermissions(
                        arrayOf(PermissionDialogFragment.permission),
                        PermissionDialogFragment.requestCode
                    )
                }
            }

            else -> when {
                // If the parent fragment has no activity, nothing is finished.
                fragment.parentFragment != null -> fragment.parentFragment!!.activity?.finish()
                fragment.activity != null -> fragment.activity!!.finish()
            }
        }
    }
}
