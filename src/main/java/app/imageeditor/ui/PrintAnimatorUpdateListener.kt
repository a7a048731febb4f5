package app.imageeditor.ui

import android.animation.ValueAnimator

/** Moves the controller's done frame with the animated value (kind 1). */
class PrintAnimatorUpdateListener(val controller: PrintController, val kind: Int) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        controller.doneFrame.translationY = animation.animatedValue as Float
    }
}
