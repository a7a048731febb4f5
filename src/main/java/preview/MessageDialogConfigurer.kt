package preview

import android.app.Activity
import android.app.AlertDialog

/**
 * Fills a message dialog with the message [messageRes]; its OK button closes [activity].
 */
class MessageDialogConfigurer(val messageRes: Int, val activity: Activity) : Function1<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        val builder = arg as AlertDialog.Builder
        builder.setMessage(messageRes)
        builder.setCancelable(false)
        builder.setPositiveButton(android.R.string.ok) { dialog, _ ->
            dialog.dismiss()
            activity.finish()
        }
        return Unit
    }
}
