/*
 * Shows the activity's shared progress dialog from a coroutine, but only if it is not already on
 * screen, so repeated launches do not show it again.
 */
package app.selvatia

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArDataDownloaderActivity

class ShowProgressDialog(
    private val activity: ArDataDownloaderActivity,
) : suspend (CoroutineScope) -> Unit
{
    /** Coroutine body (the launcher's form: the activity and the continuation, unused). */
    constructor(activity: ArDataDownloaderActivity, completion: Continuation<*>?) : this(activity)

    override suspend fun invoke(scope: CoroutineScope) = show()

    fun show() {
        val alertDialog = activity.progressDialog
        if (!alertDialog.isShowing) {
            alertDialog.show()
        }
    }
}
