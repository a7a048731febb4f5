package app.ralnelio

import app.animation.AnimationHelper
import app.jalnetec.ui.UiUtils
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity
import core.AppContext

/**
 * Runs as the animation of a restored AR text starts: stops the running animation of its type
 * (6 pulse, 7 zoom, 8 fade).
 */
class ActivityAction(private val activity: ArEditScreenActivity, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        6 -> {
            UiUtils.scaleXAnimator?.cancel()
            UiUtils.scaleYAnimator?.cancel()
        }
        7 -> AppContext.activityAnimator?.cancel()
        8 -> AnimationHelper.currentAnimator?.cancel()
        else -> throw IllegalArgumentException("ActivityAction kind $kind")
    }
}
