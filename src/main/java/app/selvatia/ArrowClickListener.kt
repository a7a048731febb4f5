package app.selvatia

import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArScannerActivity

/**
 * Delayed steps of the AR scanner, run on its UI thread: kind 0 starts the prepared video
 * recording, any other kind hides the scan hint toast.
 */
class ArrowClickListener(private val activity: ArScannerActivity, private val kind: Int) : Runnable {
    override fun run() {
        activity.runOnUiThread(JalneTecTask(activity, if (kind == 0) 0 else 1))
    }
}
