/*
 * Animator listener whose end behaviour depends on kind, while cancel and start always fall
 * through to the adapter's default. Kinds 0 to 2 notify an editor that its animation has finished,
 * and kinds 3 to 5 do nothing extra. Any other kind treats target as a SwipeDismissTouchListener
 * and starts a second animation that collapses the dismissed view's height.
 */
package app.imageeditor.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import app.anim.HeightUpdateListener
import app.dispatch.ConnectionState
import app.swipe.SwipeDismissEndListener
import app.swipe.SwipeDismissTouchListener

class AnimatorListener(val target: Any?, val kind: Int) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        when (kind) {
            // Kind 3 was ActionBarOverlayLayout's own listener (merged in by the minifier); the
            // appcompat library resets its animator itself.
            else -> super.onAnimationCancel(animation)
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            0 -> {
                run {
                    ((target as ConnectionState).options as StickerEditCallback).justDismiss()
                }
            }
            1 -> {
                (target as EditModeController).also {
                    // INVISIBLE keeps the container's layout space; it is hidden before the
                    // callback is told, so onHidden sees the final state.
                    it.container.visibility = View.INVISIBLE
                    it.callback.onHidden()
                }
            }
            2 -> (target as ColorEditorOwner).let { lst ->
                lst.onAnimationFinished()
            }
            // Kinds 3-5 were library listeners merged in by the minifier (ActionBarOverlayLayout,
            // androidx.transition, AnimatedVectorDrawableCompat); the libraries keep their own.
            3, 4, 5 -> super.onAnimationEnd(animation)
            else -> {
                // Shadows the field with the cast listener for the rest of this branch.
                val target = target as SwipeDismissTouchListener
                val params = target.view.layoutParams
                // The current height is captured before the collapse so the end listener can
                // receive it.
                val originalViewHeight = target.view.height

                // Animates from the current height down to 1 pixel rather than 0, over the
                // listener's animDuration; the update listener writes each value into params and
                // the end listener gets the original height.
                ValueAnimator.ofInt(originalViewHeight, 1)
                        .setDuration(target.animDuration.toLong()).apply {
                            addListener(SwipeDismissEndListener(target, params, originalViewHeight))
                            addUpdateListener(HeightUpdateListener(target, params))
                        }.start()
            }
        }
    }

    override fun onAnimationStart(animation: Animator) {
        when (kind) {
            else -> super.onAnimationStart(animation)
        }
    }
}
