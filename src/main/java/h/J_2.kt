package h

import ui.still.StillActionListener

/**
 * A click of the still-image stamp screen run on the UI thread. Kind 6 ("none are stamp", the
 * take-stamp button): the area in the crop frame is cut out as the stamp.
 */
class J_2(private val listener: StillActionListener, private val kind: Int) : Runnable {
    override fun run() {
        val activity = listener.activity
        activity.captureBtnClicked(activity.cropView)
    }
}
