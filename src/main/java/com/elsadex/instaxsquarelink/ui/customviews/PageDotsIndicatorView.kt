/*
 * Draws a row of page dots plus one extra marker image that shows the current page. setupDots must
 * run before animateToPage, because it creates the dots array and the marker that animateToPage
 * reads. setupDots adds the marker after the dots. animateToPage resets every dot to the inactive
 * drawable and then slides the marker's x to the x of the chosen dot. The drawables and sizes come
 * from styled attributes read once in the constructor.
 */
package com.elsadex.instaxsquarelink.ui.customviews

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import app.attrs.AttrResourceIds
import app.colorpicker.LayoutCallback
import app.crop.ViewActionFunction

class PageDotsIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    /**
     * Both lateinit fields are assigned only in setupDots, so reading them before it runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dots: Array<ImageView?>
    lateinit var blackDot: ImageView

    var activeDrawable: Drawable? = null
    var inactiveDrawable: Drawable? = null
    var dotSpacing = 0
    var dotHeight = 0
    var dotWidth = 0

    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, AttrResourceIds.TOOLBAR_ATTRS)
            activeDrawable = typedArray.getDrawable(0)
            inactiveDrawable = typedArray.getDrawable(1)
            // The spacing is a count that setupDots multiplies by screen density: 8 at density 2.0
            // gives a 16 px right margin.
            dotSpacing = typedArray.getInteger(3, 1)
            // If these attributes are absent, height and width stay 0 (DEFAULT_VALUE), which
            // setupDots treats as wrap content.
            dotHeight = typedArray.getInteger(2, DEFAULT_VALUE)
            dotWidth = typedArray.getInteger(4, DEFAULT_VALUE)
            typedArray.recycle()
        }
    }

    fun animateToPage(pageIndex: Int, isSwipe: Boolean) {
        for (dot in dots) {
            dot?.setImageDrawable(inactiveDrawable)
        }
        val animatorSet = AnimatorSet()
        if (isSwipe) animatorSet.duration = 100
        else animatorSet.duration = 1600
        // An index at or beyond the dot count does nothing, and a null dot returns before any
        // animation is built.
        if (pageIndex < dots.size) {
            val toX = dots[pageIndex]?.x ?: return

            // The animation starts from the marker's current x, so a call made mid-animation
            // continues from wherever the marker is.
            val translateAnimation = ObjectAnimator.ofFloat(blackDot, "x", blackDot.x, toX)
            animatorSet.interpolator = AccelerateDecelerateInterpolator()
            animatorSet.play(translateAnimation)

            animatorSet.start()
        }
    }

    fun setupDots(count: Int, gap: Int) {
        dots = arrayOfNulls(count)
        this.removeAllViews()
        for (i in dots.indices) {
            dots[i] = ImageView(context)
            dots[i]?.setImageDrawable(inactiveDrawable)

            // Wrap content is used only when both values are 0. Width 10 with height 0 gives fixed
            // 10 x 0 params.
            val params = if (dotHeight == DEFAULT_VALUE && dotWidth == DEFAULT_VALUE) {
                LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                )
            } else {
                LayoutParams(dotWidth, dotHeight)
            }

            // Every dot except the last gets a right margin, so the spacing appears only between
            // dots.
            if (i != dots.size - 1) params.setMargins(
                0, 0, (dotSpacing * Resources.getSystem().displayMetrics.density).toInt(), 0
            )
            this.addView(dots[i], params)
        }
        // A new marker is made on each call, because removeAllViews dropped the previous one along
        // with the old dots.
        blackDot = ImageView(context)
        blackDot.setImageDrawable(activeDrawable)
        this.addView(blackDot)
        blackDot.viewTreeObserver.addOnGlobalLayoutListener(
            LayoutCallback(
                blackDot,
                ViewActionFunction(gap, 0, this),
                1
            )
        )
        invalidate()
    }

    /** Shows count dots with the indicator on page. */
    fun update(count: Int, page: Int) = setupDots(count, page)

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
