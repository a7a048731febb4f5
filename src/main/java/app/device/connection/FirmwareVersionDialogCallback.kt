package app.device.connection

import android.app.Activity
import android.app.AlertDialog
import com.elsadex.instaxsquarelink.R

/**
 * No update to offer: kind 0 the printer's firmware is newer than the bundled one, kind 1 it is the
 * same version.
 */
class FirmwareVersionDialogCallback(private val activity: Activity, private val version: String, private val kind: Int) :
    (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        builder.setTitle("")
        val text = if (kind == 0) R.string.msg_firmware_newer else R.string.msg_firmware_latest
        builder.setMessage(version + "\n" + activity.getString(text))
        builder.setCancelable(true)
        builder.setPositiveButton(R.string.ok_button_text, null)
    }
}
