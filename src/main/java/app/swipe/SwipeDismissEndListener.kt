/*
 * When a dismiss animation ends, it closes the Dialog that owns the touch listener's host. It then
 * restores the view's full opacity and zero horizontal offset and sets the view's layout height to
 * downY.
 */
package app.swipe

import android.app.Dialog
import android.view.ViewGroup

class SwipeDismissEndListener(private val swipeDismissTouchListener: SwipeDismissTouchListener, private val layoutParams: ViewGroup.LayoutParams, private val downY: Int) : android.animation.AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: android.animation.Animator) {
        val swipeDismissTouchListener = this.swipeDismissTouchListener
        (swipeDismissTouchListener.host.owner as Dialog).dismiss()
        swipeDismissTouchListener.view.alpha = 1.0f
        swipeDismissTouchListener.view.translationX = 0.0f
        layoutParams.height = this.downY
        swipeDismissTouchListener.view.layoutParams = layoutParams
    }
}
