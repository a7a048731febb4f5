package anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.ar.editors.TextEditorCallbacks
import app.jalnetec.ui.UiUtils

/**
 * Ends the overlay text pulse, or plays it again while [repeat] is set.
 */
internal class PulseEndListener(
    private val repeat: Boolean,
    callback: TextEditorCallbacks?,
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        if (repeat) {
            animation.start()
        } else {
            UiUtils.enabled = false
        }
    }
}
