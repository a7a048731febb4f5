/*
 * Handles the outcome of a permission request. On a grant it runs onGranted and stops. On a denial
 * it picks a message for the requested permission and, unless UiUtils.permissionDialogShown is
 * already set, shows a non-cancelable alert whose button reaches an ActivityActionCallback through
 * DialogActionClickListener. The flag is shared static state, so after the first denial no dialog
 * appears again for any permission.
 */
package app.selvatia

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import app.jalnetec.state.DialogActionClickListener
import app.jalnetec.ui.UiUtils
import app.callbacks.ActivityAction
import app.callbacks.ActivityActionCallback
import com.elsadex.instaxsquarelink.R

class CameraPermissionPrompt(// runs only if the user granted the permission
    private val onGranted: () -> Unit,
    private val activity: Activity,
    private val permission: String
) :
    Function2<Boolean, Array<String>, Unit> {
    override operator fun invoke(granted: Boolean, requestedPermissions: Array<String>){
        if (granted) {
            onGranted()
            return
        }

        // Any permission not listed falls back to the camera message.
        val msgRes = when (permission) {
            Manifest.permission.CAMERA -> R.string.dialog_camera_access_permission
            Manifest.permission.WRITE_EXTERNAL_STORAGE -> R.string.dialog_write_permission
            Manifest.permission.RECORD_AUDIO -> R.string.dialog_audio_record_permission
            else -> R.string.dialog_camera_access_permission
        }
        val message = activity.getString(msgRes)
        val positiveText = activity.getString(R.string.ok)
        val action = ActivityAction(activity, 1)
        // the explanation dialog is shown only once
        if (!UiUtils.permissionDialogShown) {
            val callback = ActivityActionCallback(5, action)
            val builder = AlertDialog.Builder(activity)
            builder.setTitle("")
            builder.setMessage(message)
            // With cancelling disabled, the single positive button is the only way to close the
            // dialog.
            builder.setCancelable(false)
            builder.setPositiveButton(positiveText, DialogActionClickListener(2, callback))
            val dialog: Dialog = builder.create()
            dialog.show()
        }
        // The flag is set even when the dialog was skipped, so it stays true once any denial has
        // occurred.
        UiUtils.permissionDialogShown = true
    }
}
