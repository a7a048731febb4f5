package app.imageeditor.ui

import android.animation.ValueAnimator
import android.view.View

/**
 * Moves the QR overlay with an animator's value: kind 0 its y offset, 1 its x offset, 2 its
 * alpha, 3 and 4 its scale.
 */
class ApiHeaders(private val overlay: View, private val kind: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Float
        when (kind) {
            0 -> overlay.translationY = value
            1 -> overlay.translationX = value
            2 -> overlay.alpha = value
            3, 4 -> {
                overlay.scaleX = value
                overlay.scaleY = value
            }
        }
    }
}
