package app.selvatia

import android.app.AlertDialog
import app.jalnetec.state.DialogActionClickListener
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArDataDownloaderActivity
import app.imageeditor.ui.ActionTask

/**
 * Not cancelable, so the retry button is the only way to close the dialog; that button runs
 * retryCallback wrapped in an ActionTask.
 */
class ShowMessageDialog(
    private val activity: ArDataDownloaderActivity,
    private val message: String,
    private val retryCallback: ActionTask,
) {
    fun show() {
        activity.loadData()
        val buttonText = activity.getString(R.string.retry)
        val action = ActionTask(retryCallback, 12)
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("")
        builder.setMessage(message)
        builder.setCancelable(false)
        builder.setPositiveButton(buttonText, DialogActionClickListener(4, action))
        builder.show()
    }
}
