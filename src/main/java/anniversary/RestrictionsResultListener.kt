package anniversary

import androidx.concurrent.futures.ResolvableFuture
import app.anniversary.listeners.ActionRunnable
import com.elsadex.networkprint.ui.anniversary.RegisterAnniversaryActivity

/** Hands the resolved unused-app-restrictions status to [ActionRunnable] kind [kind]. */
class RestrictionsResultListener(
    private val activity: RegisterAnniversaryActivity,
    private val future: ResolvableFuture<Int>,
    private val kind: Int
) : Runnable {
    override fun run() = ActionRunnable(activity, future, kind).run()
}

/** Dialog button action that only closes the dialog. */
class DismissAction(@Suppress("UNUSED_PARAMETER") kind: Int) : () -> Unit {
    override fun invoke() = Unit
}
