package app.selvatia

import app.animation.AnimationHelper
import app.jalnetec.ui.UiUtils
import core.AppContext

/**
 * Runs as an animation of placed AR content starts: stops the one of its type still running
 * (0 fade, 1 zoom, 2 pulse).
 */
class ArAnimationCallback(private val holder: RalneLioRenderer, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> AnimationHelper.currentAnimator?.cancel()
        1 -> AppContext.activityAnimator?.cancel()
        2 -> {
            UiUtils.scaleXAnimator?.cancel()
            UiUtils.scaleYAnimator?.cancel()
        }
        else -> throw IllegalArgumentException("ArAnimationCallback kind $kind")
    }
}
