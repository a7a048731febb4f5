package app.anim

import android.animation.ValueAnimator
import android.view.ViewGroup
import app.swipe.SwipeDismissTouchListener

/**
 * Update listener of the swipe-dismiss collapse: every frame writes the animated height into the
 * dismissed view's layout params, so the view shrinks towards 1 px.
 */
class HeightUpdateListener(
    private val target: SwipeDismissTouchListener,
    private val params: ViewGroup.LayoutParams,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        params.height = animation.animatedValue as Int
        target.view.layoutParams = params
    }
}
