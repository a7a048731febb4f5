package callbacks

import android.app.AlertDialog
import android.widget.Toast
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.print_history.PreviewSaveToGalleryActivity
import saving.RenameSaveAction

/**
 * Callbacks of the gallery save. Kind 2 gets whether the card was saved and tells the user. Kind 9
 * fills the dialog that asks whether to save under a new name; agreeing runs the
 * RenameSaveAction held in [target].
 */
class CallbackAction(val target: Any, val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(arg: Any?): Any? {
        when (kind) {
            2 -> {
                val activity = target as PreviewSaveToGalleryActivity
                val saved = arg as Boolean
                activity.runOnUiThread {
                    activity.onConnectionChanged(true)
                    Toast.makeText(
                        activity,
                        if (saved) R.string.gallery_saved else R.string.msg_save_error,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            else -> {
                val builder = arg as AlertDialog.Builder
                builder.setMessage(R.string.gallery_file_exists)
                builder.setPositiveButton(android.R.string.ok) { _, _ -> (target as RenameSaveAction).invoke() }
                builder.setNegativeButton(android.R.string.cancel, null)
            }
        }
        return Unit
    }
}
