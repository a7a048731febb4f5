package anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.jalnetec.ui.UiUtils

/**
 * Marks the overlay text pulse as running.
 */
class PulseStartListener : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        UiUtils.enabled = true
    }
}
