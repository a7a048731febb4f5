/*
 * Reacts to ViewPager2 page events in one of two roles, chosen by constructor. As the top screen's
 * carousel listener, it loops the pager back to page 0, moves the dot indicator, swaps the
 * instruction text and records the selected page on the activity. onPageScrollStateChanged reads
 * that record to animate text when a drag starts. As a layout-manager listener, it fades each
 * visible page by its distance from the scroll position, but only once payload holds a non-null
 * value.
 */
package app.topscreen

import android.view.View
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import anchor.AppCallbacks
import androidx.recyclerview.widget.LinearLayoutManager
import app.colorpicker2.ImageHistoryAdapter
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.customviews.PageDotsIndicatorView
import com.elsadex.instaxsquarelink.ui.startup.SplashActivity
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity

// Mode 0 drives the top screen carousel; mode 1 fades the pages of a layout manager while scrolling.
class TopScreenPageListener : ViewPager2.OnPageChangeCallback {

    /**
     * Every callback branches on mode, and mode decides what owner and payload are cast to: 0
     * means a TopScreenActivity, 1 means a LinearLayoutManager.
     */
    val mode: Int
    val owner: Any
    /**
     * Holds the ImageHistoryAdapter in mode 0; mode 1 starts with null and skips its fading until
     * this is set.
     */
    var payload: Any?

    constructor(activity: TopScreenActivity, adapter: ImageHistoryAdapter) {
        mode = 0
        owner = activity
        payload = adapter
    }

    constructor(layoutManager: LinearLayoutManager) {
        mode = 1
        owner = layoutManager
        payload = null
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        when (mode) {
            0 -> {
                // Outside the first run, while the activity is animating, reaching the adapter's
                // last item jumps to item 0 without smooth scroll; e.g. with 5 items, position 4
                // jumps back to 0.
                if (!SplashActivity.firstRun && position >= (payload as ImageHistoryAdapter).items.size - 1 && (owner as TopScreenActivity).isAnimating) {
                    (owner.binding.viewPager as ViewPager2).setCurrentItem(0, false)
                }
            }
            else -> {
                val scale = payload as AppCallbacks?
                if (scale != null) {
                    val offset = -positionOffset
                    val layoutManager: LinearLayoutManager = owner as LinearLayoutManager
                    var i = 0
                    while (i < layoutManager.childCount) {
                        val child: View? = layoutManager.getChildAt(i)
                        if (child != null) {
                            // The ratio is the child's distance in pages from the scroll point;
                            // e.g. position 2 at offset 0.25 gives -0.25 for page 2 (alpha 0.75)
                            // and 0.75 for page 3 (alpha 0.25).
                            val ratio = (layoutManager.getPosition(child) - position) + offset
                            // Alpha falls linearly from 1 at distance 0 to 0 at distance 1 in
                            // either direction; pages further than one away are hidden.
                            when {
                                ratio < -1.0f -> {
                                    child.alpha = 0.0f
                                }
                                ratio <= 1.0f -> {
                                    child.alpha = if (ratio <= 0.0f) ratio + 1.0f else 1.0f - ratio
                                }
                                else -> {
                                    child.alpha = 0.0f
                                }
                            }
                            // The index only advances on a non-null child; a null child ends the
                            // loop by throwing.
                            i++
                        } else {
                            throw IllegalStateException(
                                "LayoutManager returned a null child at pos " + i + "/" + layoutManager.childCount + " while transforming pages"
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        when (mode) {
            0 -> {
                // State 1 is ViewPager2's dragging state; the text for the page stored in
                // pendingPageIndex is animated only while auto scroll is on, which onPageSelected
                // turns on.
                if (state == 1) {
                    val activity = owner as TopScreenActivity
                    if (activity.isAutoScrollEnabled) {
                        when (activity.pendingPageIndex) {
                            0 -> {
                                (activity.binding.titleText as TextView).visibility = View.VISIBLE
                                activity.startTextAnimation(R.string.instruction_tap_to_print)
                            }
                            1 -> activity.startTextAnimation(R.string.instruction_tell_them)
                            2 -> {
                                // Page 2 animates its text only when the carousel has exactly four
                                // items; otherwise nothing changes here.
                                if (activity.carouselItems.size == 4) {
                                    activity.startTextAnimation(R.string.instruction_auto_scroll_3)
                                }
                            }
                            else -> {
                                (activity.binding.titleText as TextView).visibility = View.GONE
                            }
                        }
                    }
                }
            }
            else -> Unit
        }
    }

    override fun onPageSelected(position: Int) {
        when (mode) {
            0 -> {
                val activity = owner as TopScreenActivity
                // While animating, the last carousel item maps to dot 0, the same dot as position
                // 0.
                if (activity.isAnimating) {
                    if (position == activity.carouselItems.size - 1) {
                        (activity.binding.dots as PageDotsIndicatorView).animateToPage(0, activity.isAnimating)
                    } else {
                        (activity.binding.dots as PageDotsIndicatorView).animateToPage(position, activity.isAnimating)
                    }
                }
                // When not animating and outside the first run, landing on or past the adapter's
                // last item resets dots and pager to 0 and returns, so no text, page record or
                // input change happens for that position.
                if (!SplashActivity.firstRun && position >= (payload as ImageHistoryAdapter).items.size - 1 && !activity.isAnimating) {
                    TopScreenActivity.updateDotsIndicator(activity, 0)
                    (activity.binding.viewPager as ViewPager2).setCurrentItem(0, false)
                    return
                }
                // Picks the instruction text by position and sets title visibility as a side
                // effect; positions 3 and 4 hide the title, and the text itself is applied only
                // after this choice.
                val textResId = when (position) {
                    0 -> {
                        (activity.binding.titleText as TextView).visibility = View.VISIBLE
                        R.string.instruction_auto_scroll_3
                    }
                    1 -> R.string.instruction_tap_to_print
                    2 -> {
                        (activity.binding.titleText as TextView).visibility = View.VISIBLE
                        R.string.instruction_tell_them
                    }
                    3 -> {
                        (activity.binding.titleText as TextView).visibility = View.GONE
                        R.string.instruction_auto_scroll_3
                    }
                    4 -> {
                        (activity.binding.titleText as TextView).visibility = View.GONE
                        R.string.instruction_auto_scroll_3
                    }
                    else -> {
                        (activity.binding.titleText as TextView).visibility = View.VISIBLE
                        R.string.instruction_auto_scroll_3
                    }
                }
                // The slow fade-in runs once: the first selection of page 0 on first run clears
                // the flag, which also enables the wrap-around checks above.
                if (position == 0 && SplashActivity.firstRun) {
                    SplashActivity.firstRun = false
                    val animation = AnimationUtils.loadAnimation(activity.applicationContext, R.anim.fade_in_slow)
                    (activity.binding.viewPager as ViewPager2).startAnimation(animation)
                }
                activity.currentPage = position
                (activity.binding.titleText as TextView).setText(textResId)
                // onPageScrollStateChanged reads this page record and the auto-scroll flag on the
                // next drag; user input on the pager is then switched off.
                activity.pendingPageIndex = position
                activity.isAutoScrollEnabled = true
                (activity.binding.viewPager as ViewPager2).setUserInputEnabled(false)
                TopScreenActivity.updateDotsIndicator(activity, position)
            }
            else -> Unit
        }
    }

    private fun selectPage(position: Int) = Unit

    private fun settle(index: Int) = Unit
}
