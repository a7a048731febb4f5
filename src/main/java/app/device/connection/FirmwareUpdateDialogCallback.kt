/*
 * Fills an AlertDialog.Builder for the firmware update offer: an untitled message whose OK button
 * hands the updater and both versions to a DelayedOpenListener, while Cancel only dismisses.
 */
package app.device.connection

import android.app.Activity
import android.app.AlertDialog
import app.dispatch.FilterListener
import com.elsadex.instaxsquarelink.R

/** The "update available" question: OK starts the update of currentVersion to latestVersion. */
class FirmwareUpdateDialogCallback(
    private val message: String,
    private val activity: Activity,
    private val updater: FilterListener,
    private val currentVersion: String,
    private val latestVersion: String,
) : (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        builder.setTitle("")
        builder.setMessage(message)
        // Back presses and outside taps do nothing, so the user must pick one of the two buttons.
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.ok_button_text, DelayedOpenListener(updater, activity, currentVersion, latestVersion))
        builder.setNegativeButton(R.string.dialog_title_cancel, null)
    }
}
