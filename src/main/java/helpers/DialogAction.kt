package helpers

import android.app.AlertDialog
import com.elsadex.instaxsquarelink.R

/** Kind 13: an image shared to the app is of a type the editor cannot open. */
class DialogAction(private val kind: Int) : (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        builder.setTitle("")
        builder.setMessage(R.string.msg_unsupported_file)
        builder.setCancelable(true)
        builder.setPositiveButton(R.string.ok_button_text, null)
    }
}
