/*
 * Runs as a coroutine body for the AR data download screen. It calls `loadData` on the activity,
 * then shows a non-cancelable alert with the given message and a retry button that routes through
 * `ActionTask(retryCallback, 12)`.
 */
package app.selvatia

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import android.app.AlertDialog
import app.jalnetec.state.DialogActionClickListener
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArDataDownloaderActivity
import app.imageeditor.ui.ActionTask

class ShowMessageDialog(
    private val activity: ArDataDownloaderActivity,
    private val message: String,
    private val retryCallback: ActionTask,
) : suspend (CoroutineScope) -> Unit {
    /** Coroutine body (the launcher's form, with the unused continuation). */
    constructor(activity: ArDataDownloaderActivity, message: String, retryCallback: ActionTask, completion: Continuation<*>?) :
        this(activity, message, retryCallback)

    override suspend fun invoke(scope: CoroutineScope) = show()

    fun show() {
        activity.loadData()
        val buttonText = activity.getString(R.string.retry)
        val action = ActionTask(retryCallback, 12)
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("")
        builder.setMessage(message)
        // Because the dialog is not cancelable, it cannot be dismissed by back or an outside tap;
        // the retry button is the way out.
        builder.setCancelable(false)
        // The button's click goes to `DialogActionClickListener(4, …)`, which wraps the action
        // built above.
        builder.setPositiveButton(buttonText, DialogActionClickListener(4, action))
        builder.show()
    }
}
