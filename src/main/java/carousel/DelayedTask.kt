package carousel

import com.elsadex.instaxsquarelink.WeldevikSquareLinkApplication
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity

/** Kind 0: resumes the print that waited for the top screen (run once, then cleared). */
class DelayedTask(private val activity: TopScreenActivity, private val kind: Int) : Runnable {
    override fun run() {
        val pending = WeldevikSquareLinkApplication.pendingPrintProcess ?: return
        WeldevikSquareLinkApplication.pendingPrintProcess = null
        if (!activity.isFinishing) {
            @Suppress("UNCHECKED_CAST")
            (pending as () -> Any?).invoke()
        }
    }
}
