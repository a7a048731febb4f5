package app.topscreen

import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import app.jalnetec.util.WeldevikUtils
import app.imageeditor.ui.MultiAnimatorListener
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity

/**
 * kind 0 opens a pending app link, 1 refreshes the pager and dots, 2 only flags a dots update,
 * and the rest run the auto-scroll animation.
 */
class TopScreenRunnable(private val activity: TopScreenActivity, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                WeldevikUtils.handleDeepLink(activity, activity.javaClass.simpleName)
            }
            1 -> {
                val viewPager2 = activity.binding.viewPager
                viewPager2.adapter?.notifyDataSetChanged()
                val setupDotsCarousel = activity.binding.pageDotsIndicator
                // The dot count is one less than the number of carousel items, so 5 items give
                // setupDots a count of 4.
                setupDotsCarousel.setupDots(activity.carouselItems.size - 1, 0)
            }
            2 -> {
                // Only sets the flag; the pager and dots are not touched here.
                activity.needsDotsUpdate = true
            }
            else -> {
                // Each run replaces topAnimator with a new animator. It counts from 0 to the
                // pager's current width over 1600 ms with ease-in and ease-out, and
                // PageScrollAnimatorListener receives each value.
                activity.topAnimator = ValueAnimator.ofInt(0, activity.binding.viewPager.width)
                activity.topAnimator?.addListener(MultiAnimatorListener(activity, 3))
                activity.topAnimator?.setInterpolator(AccelerateDecelerateInterpolator())
                activity.topAnimator?.addUpdateListener(PageScrollAnimatorListener(activity))
                activity.topAnimator?.setDuration(1600L)
                
                // The animator scrolls the pager through a fake drag
                if (activity.binding.viewPager.beginFakeDrag()) {
                    // When beginFakeDrag() returns false, for example during a user drag, the
                    // animator is built but never started.
                    activity.topAnimator?.start()
                }
            }
        }
    }
}
