/*
 * Serves as one AnimatorListener for several animations, with kind deciding how target is cast and
 * used. Kinds 0 to 2 react only when an animation ends: 0 invokes a DispatchAction, 1 starts a
 * follow-on AnimatorSet, and 2 logs and runs a FlashCompletionTask. Any other kind drives
 * TopScreenActivity's pager: start moves the page dots, and cancel or end stops the pager's fake
 * drag. A target of the wrong type throws ClassCastException.
 */
package app.imageeditor.ui

import android.animation.Animator
import android.animation.AnimatorSet
import androidx.viewpager2.widget.ViewPager2
import app.bridge.FlashCompletionTask
import app.crop.DispatchAction
import com.bumptech.glide.e_2
import com.elsadex.instaxsquarelink.ui.customviews.PageDotsIndicatorView
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity

// Shared AnimatorListener; `kind` selects what happens for the given target.
class MultiAnimatorListener(private val target: Any, private val kind: Int) : Animator.AnimatorListener {
    override fun onAnimationCancel(animator: Animator) {
        when (kind) {
            0 -> {}
            1 -> {}
            2 -> {}
            else -> {
                val activity = target as TopScreenActivity
                (activity.binding.viewPager as ViewPager2).endFakeDrag()
            }
        }
    }

    override fun onAnimationEnd(animator: Animator) {
        when (kind) {
            0 -> {
                val action = target as DispatchAction
                action.invoke()
            }
            1 -> {
                val s = target as AnimatorSet
                s.start()
            }
            2 -> {
                e_2.g("ScreenFlashView", "ScreenFlash#apply: onAnimationEnd")
                val task = target as FlashCompletionTask
                task.run()
            }
            else -> {
                val activity = target as TopScreenActivity
                (activity.binding.viewPager as ViewPager2).endFakeDrag()
            }
        }
    }

    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationStart(animator: Animator) {
        when (kind) {
            0, 1, 2 -> {}
            else -> {
                val activity = target as TopScreenActivity
                val adapter = (activity.binding.viewPager as ViewPager2).adapter
                // A null adapter counts as 3 items, which skips the wrap check. With 5 items and
                // the pager on item 3 (5 - 2), the dots jump back to page 0; on item 1 they move
                // to page 2.
                val realItemCount = adapter?.itemCount ?: 3
                if (realItemCount > 3) {
                    val currentPosition = (activity.binding.viewPager as ViewPager2).currentItem
                    val targetPosition = realItemCount - 2
                    if (currentPosition == targetPosition) {
                        (activity.binding.pageDotsIndicator as PageDotsIndicatorView).animateToPage(0, activity.isAnimating)
                        // On both paths isAnimating is handed to animateToPage and then reset to
                        // false.
                        activity.isAnimating = false
                        return
                    }
                }
                val nextPosition = (activity.binding.viewPager as ViewPager2).currentItem + 1
                (activity.binding.pageDotsIndicator as PageDotsIndicatorView).animateToPage(nextPosition, activity.isAnimating)
                activity.isAnimating = false
            }
        }
    }
}
