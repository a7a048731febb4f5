package anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 * Puts the view back to the scale it had before the pulse once the pulse ends or is cancelled.
 * [axis] 0 is the first animator of the pulse, 1 the second.
 */
class PulseScaleListener(
    private val view: View,
    private val scaleX: Float,
    private val scaleY: Float,
    axis: Int,
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.scaleX = scaleX
        view.scaleY = scaleY
    }
}
