package actions

import jp.co.elsadex.fontgenic.still.FontgenicStillActivity

/**
 * Run once the still-image stamp screen has a new editor, whether it was cut from the still
 * (kind 0) or from a camera frame (kind 1): the screen moves on to stamp editing (mode 2).
 */
class StillUiRunnable(private val activity: FontgenicStillActivity, private val kind: Int) : Runnable {
    override fun run() {
        activity.setMode(2)
    }
}
