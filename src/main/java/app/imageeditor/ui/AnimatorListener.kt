package app.imageeditor.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import androidx.appcompat.widget.ActionBarOverlayLayout
import androidx.transition.u_2
import androidx.vectordrawable.graphics.drawable.c_2
import androidx.vectordrawable.graphics.drawable.f_2
import app.anim.HeightUpdateListener
import app.dispatch.ConnectionState
import app.swipe.SwipeDismissEndListener
import app.swipe.SwipeDismissTouchListener

/**
 * Kinds without a case fall back to the adapter's empty methods.
 */
class AnimatorListener(val target: Any?, val kind: Int) : AnimatorListenerAdapter() {
    override fun onAnimationCancel(animation: Animator) {
        when (kind) {
            3 -> {
                (target as ActionBarOverlayLayout).apply {
                    // Animator.cancel() also triggers onAnimationEnd, so this reset runs twice on
                    // cancel.
                    w = null
                    j = false
                }
            }
            else -> super.onAnimationCancel(animation)
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            0 -> {
                run {
                    ((target as ConnectionState).listener as StickerEditCallback).justDismiss()
                }
            }
            1 -> {
                (target as EditModeController).also {
                    // INVISIBLE keeps the container's layout space, unlike GONE.
                    it.container.visibility = View.INVISIBLE
                    it.callback.onHidden()
                }
            }
            2 -> (target as ColorEditorOwner).let { lst ->
                lst.onAnimationFinished()
            }
            3 -> {
                (target as ActionBarOverlayLayout).apply {
                    w = null
                    j = false
                }
            }
            4 -> {
                (target as u_2).apply {
                    end()

                    // Detaches itself so later runs of the same animation do not call end() again.
                    animation.removeListener(this@AnimatorListener)
                }
            }
            5 -> {
                (target as f_2).apply {
                    // Iterates over a copy, so listeners that change e during the callback do not
                    // disturb the loop.
                    val list = ArrayList(e)
                    val size = list.size
                    for (i in 0 until size) {
                        (list[i] as c_2).onAnimationEnd(this)
                    }
                }
            }
            else -> {
                val target = target as SwipeDismissTouchListener
                val params = target.view.layoutParams
                val originalViewHeight = target.view.height

                // Shrinks the view from its current height to 1 px over animDuration. The original
                // height goes to the end listener.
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
            5 -> {
                (target as f_2).apply {
                    val list = ArrayList(e)
                    val size = list.size
                    for (i in 0 until size) {
                        (list[i] as c_2).onAnimationStart(this)
                    }
                }
            }
            else -> super.onAnimationStart(animation)
        }
    }
}
