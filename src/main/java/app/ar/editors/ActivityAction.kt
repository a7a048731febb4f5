package app.ar.editors

import app.animation.AnimationHelper
import app.jalnetec.ui.UiUtils
import core.AppContext

/** Runs as a doodle animation starts: stops the running animation of its type (0 pulse, 1 zoom, 2 fade). */
internal class ActivityAction(private val controller: DoodlePenController, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            UiUtils.scaleXAnimator?.cancel()
            UiUtils.scaleYAnimator?.cancel()
        }
        1 -> AppContext.activityAnimator?.cancel()
        2 -> AnimationHelper.currentAnimator?.cancel()
        else -> throw IllegalArgumentException("ActivityAction kind $kind")
    }
}
