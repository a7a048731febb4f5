package app.ar.editors

import app.animation.AnimationHelper
import app.jalnetec.ui.UiUtils
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity
import core.AppContext

/**
 * Callbacks of the AR text panel. Kinds 0 to 2 run as an animation starts (pulse, zoom, fade) and
 * stop the animation of that type still running; kinds 3 to 6 are the conditions of the panel's
 * option lists (taps are ignored while they answer true).
 */
internal class ActionCallback(private val panel: TextEditorPanel, private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            UiUtils.scaleXAnimator?.cancel()
            UiUtils.scaleYAnimator?.cancel()
        }
        1 -> AppContext.activityAnimator?.cancel()
        2 -> AnimationHelper.currentAnimator?.cancel()
        3, 4, 5, 6 -> ArEditScreenActivity.isSeekBarMoved(panel.activity)
        else -> throw IllegalArgumentException("ActionCallback kind $kind")
    }
}
