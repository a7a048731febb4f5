package app.imageeditor.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/** End of the colour bar's slide-out (kind 2): the bar is hidden and its switches let go. */
class PanelAnimatorListener(val panel: TextEditPanel, val kind: Int) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        panel.hideTextPanel()
    }
}
