package jalnetec

import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArDataDownloaderActivity
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Coroutine body: the AR download's progress dialog is closed (the loading is over). */
class LoadDataCoroutine(
    private val activity: ArDataDownloaderActivity,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (activity.progressDialog.isShowing) activity.progressDialog.dismiss()
    }
}
