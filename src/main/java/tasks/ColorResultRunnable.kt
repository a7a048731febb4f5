package tasks

import jp.co.elsadex.fontgenic.still.FontgenicStillActivity

/**
 * Shows a sampled colour on the UI thread. Kind 7: the still-image stamp screen's crop frame
 * takes [color] as its centre colour.
 */
class ColorResultRunnable(private val activity: FontgenicStillActivity, private val color: Int, private val kind: Int) : Runnable {
    override fun run() {
        activity.cropView.setCenterColor(color)
    }
}
