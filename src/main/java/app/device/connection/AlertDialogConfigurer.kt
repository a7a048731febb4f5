/*
 * Fills an AlertDialog.Builder with an empty title, a cancelable flag and one of two activity
 * string resources as the message, chosen by kind; kind 0 appends "(144)" to its message.
 */
package app.device.connection

import android.app.Activity
import android.app.AlertDialog

class AlertDialogConfigurer(
    @JvmField val activity: Activity,
    @JvmField val kind: Int,
) : (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        when (kind) {
            0 -> {
                builder.setTitle("")
                builder.setMessage(activity.getString(2131951926) + "(144)")
                builder.setCancelable(true)
            }

            else -> {
                builder.setTitle("")
                builder.setMessage(activity.getString(2131951928))
                builder.setCancelable(true)
            }
        }
    }
}
