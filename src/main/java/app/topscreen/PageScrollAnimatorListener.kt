/*
 * Turns integer animator progress into fake-drag steps on the top screen's ViewPager2, dragging by
 * the negated change since the previous frame.
 */
package app.topscreen

import android.animation.ValueAnimator
import android.os.SystemClock
import android.view.MotionEvent
import androidx.viewpager2.widget.ViewPager2
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity

class PageScrollAnimatorListener(val activity: TopScreenActivity) : ValueAnimator.AnimatorUpdateListener {

    /**
     * Holds the previous frame's value; if it isn't the animation's start value, the first step
     * includes that gap.
     */
    var lastAnimatedValue: Int = 0

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.animatedValue as Int
        val delta = value - lastAnimatedValue
        lastAnimatedValue = value
        // Moves the pager by the animated step as a fake drag
        (activity.binding.viewPager as ViewPager2).fakeDragBy(-delta.toFloat())
    }
}
