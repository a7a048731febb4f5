package app.timeout

import app.bluetooth.BtCommandBase
import printer.weldevik.FirmwareUpdateCameraTask

/**
 * Kind 0: the reply to the last command did not come in time; later replies are ignored and the
 * running task gets onTimeout.
 * Kind 24: one tick of the wait while the printer writes new firmware; it shows the elapsed part
 * of the announced time and runs again a second later until that time has passed.
 * Kind 4: two seconds after the editor's "Good luck" showed (GoodLuckAnimationListener mode 0),
 * its overlay closes and "Sending" is back in place for the next print.
 */
class TimeoutRunnable(private val target: Any, private val kind: Int) : Runnable {
    constructor(sender: BtCommandBase) : this(sender, 0)

    override fun run() {
        when (kind) {
            24 -> {
                val task = target as FirmwareUpdateCameraTask
                val elapsed = task.waitCount * 1000
                if (elapsed < task.waitTimeMs) {
                    task.ui.updateProgress(elapsed * 100 / task.waitTimeMs, true)
                    task.waitCount++
                    task.handler.postDelayed(this, 1000)
                } else {
                    task.ui.updateProgress(100, true)
                }
            }
            4 -> with((target as com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity).binding) {
                goodLuckConstraintLayout.visibility = android.view.View.INVISIBLE
                txtGoodLuck.visibility = android.view.View.GONE
                txtSending.visibility = android.view.View.VISIBLE
            }
            else -> {
                val sender = target as BtCommandBase
                if (!sender.responseReceived) {
                    sender.ignoreResponses = true
                    sender.activeRequest?.onTimeout()
                }
            }
        }
    }
}
