/*
 * Shows a paged guidance screen whose layout, page indicators and arrow buttons are built in code.
 * onCreate inflates a layout, checks each required child view in turn, and throws with the
 * resource name of the first one missing. On success it keeps six of those views in binding, shows
 * the root, sets toolbar colour and title, and wires a pager adapter, a page-change listener and
 * three click listeners with distinct codes. updatePageIndicators reads binding, so it can only
 * run after onCreate assigns it.
 */
package com.elsadex.instaxsquarelink.ui.sketch_edit_print

import com.google.android.gms.internal.mlkit_vision_text_common.a_2
import app.midenia.BaseActivity
import app.midenia.GuidanceClickListener
import app.midenia.GuidancePageListener
import app.midenia.GuidancePagerAdapter
import compat.ColorCompat
import app.midenia.ArHelpBinding
import partbinding.ToolbarBinding as IncludedLayoutBinding
import partbinding.IncludedViewBinding
import views.ViewLookup

import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.viewpager.widget.ViewPager

class MideNiaGuidanceActivity : BaseActivity() {
    /**
     * Assigned only on the success path of onCreate; reading it before then throws.
     */
    lateinit var binding: ArHelpBinding

    /**
     * Only the size of this array is read here: it sets how many dots are drawn and which index
     * counts as the last page.
     */
    val pageResources =
        intArrayOf(2131558537, 2131558538)

    /**
     * Example with two pages and position 1: two dots are added, the second in the first colour,
     * the first in the second colour at half alpha; both arrows are made visible, then the right
     * one is hidden because 1 equals size minus 1.
     */
    fun updatePageIndicators(position: Int) = with(binding) {
        (pageIndicator as LinearLayout).removeAllViews()
        for (i in pageResources.indices) {
            val tv = TextView(this@MideNiaGuidanceActivity)
            // Left and right padding both take the a_2.b result, truncated to Int; top and bottom
            // stay zero.
            tv.setPadding(a_2.b(4.0f, 1).toInt(), 0, a_2.b(4.0f, 1).toInt(), 0)
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f)
            // The HTML entity renders as a single bullet character, drawn at 32sp.
            tv.text = Html.fromHtml("&#8226;", Html.FROM_HTML_MODE_LEGACY)
            if (i == position) {
                tv.setTextColor(ColorCompat.getColor(this@MideNiaGuidanceActivity, 2131099825))
            } else {
                tv.setTextColor(ColorCompat.getColor(this@MideNiaGuidanceActivity, 2131099826))
                tv.alpha = 0.5f
            }
            (pageIndicator as LinearLayout).addView(tv)
        }

        (rightArrow as ImageView).visibility = View.VISIBLE
        (leftArrow as ImageView).visibility = View.VISIBLE

        // Because of the else-if, at most one arrow is hidden per call, and the first-page test is
        // checked first.
        if (position == DEFAULT_PAGE)
            (binding.leftArrow as ImageView).visibility = View.GONE
        else if (position == pageResources.size - 1)
            (rightArrow as ImageView).visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent; the root is attached later through setContentView.
        val view = layoutInflater.inflate(2131558459, null, false)

        // Each required child is looked up in turn; the id of the first missing one is reported.
        var missingId = 2131361930
        // Each return@lookup leaves the block with missingId still naming the child that was not
        // found; the complete path instead returns from onCreate.
        run lookup@{
            if ((ViewLookup.findChildViewById(2131361930, view) as Guideline?) == null) return@lookup
            missingId = 2131362123
            val closeLayout = (ViewLookup.findChildViewById(2131362123, view) as RelativeLayout?) ?: return@lookup
            missingId = 2131362135
            if ((ViewLookup.findChildViewById(2131362135, view) as Guideline?) == null) return@lookup
            missingId = 2131362281
            val includedView = ViewLookup.findChildViewById(2131362281, view) ?: return@lookup
            IncludedViewBinding.bind(includedView)
            missingId = 2131362479
            val pager = (ViewLookup.findChildViewById(2131362479, view) as ViewPager?) ?: return@lookup
            missingId = 2131362548
            if ((ViewLookup.findChildViewById(2131362548, view) as ImageView?) == null) return@lookup
            missingId = 2131362686
            val leftArrowView = (ViewLookup.findChildViewById(2131362686, view) as ImageView?) ?: return@lookup
            missingId = 2131362691
            if ((ViewLookup.findChildViewById(2131362691, view) as Guideline?) == null) return@lookup
            missingId = 2131362795
            val indicatorLayout = (ViewLookup.findChildViewById(2131362795, view) as LinearLayout?) ?: return@lookup
            missingId = 2131362803
            if ((ViewLookup.findChildViewById(2131362803, view) as Guideline?) == null) return@lookup
            missingId = 2131362904
            val rightArrowView = (ViewLookup.findChildViewById(2131362904, view) as ImageView?) ?: return@lookup
            missingId = 2131362910
            if ((ViewLookup.findChildViewById(2131362910, view) as Guideline?) == null) return@lookup
            missingId = 2131363038
            if ((ViewLookup.findChildViewById(2131363038, view) as Guideline?) == null) return@lookup
            missingId = 2131363133
            val includedLayout = ViewLookup.findChildViewById(2131363133, view) ?: return@lookup
            IncludedLayoutBinding.bind(includedLayout)
            missingId = 2131363223
            if ((ViewLookup.findChildViewById(2131363223, view) as TextView?) == null) return@lookup
            missingId = 2131363270
            if ((ViewLookup.findChildViewById(2131363270, view) as Guideline?) == null) return@lookup

            // Only these six views are kept; the guidelines, the other ImageView, the TextView and
            // the included layouts are checked but not stored.
            binding = ArHelpBinding(
                view as ConstraintLayout,
                closeLayout,
                pager,
                leftArrowView,
                indicatorLayout,
                rightArrowView
            )

            // The content view is set before the toolbar calls that follow.
            setContentView(binding.root as ConstraintLayout)
            setToolbarColor(2131100499)
            (binding.closeButton as RelativeLayout).isEnabled = false
            setToolbarTitle(2131951935)

            binding.apply {
                (binding.viewPager as ViewPager).apply {
                    // The adapter is attached before the indicators are drawn and before the
                    // listener is added.
                    adapter = GuidancePagerAdapter(this@MideNiaGuidanceActivity, 0)
                    // The first page's dots are drawn directly, because the page listener is only
                    // added on the next line.
                    updatePageIndicators(DEFAULT_PAGE)
                    addOnPageChangeListener(GuidancePageListener(this@MideNiaGuidanceActivity, 0))
                }
                (rightArrow as ImageView).setOnClickListener(
                    GuidanceClickListener(this@MideNiaGuidanceActivity, 0)
                )
                (leftArrow as ImageView).setOnClickListener(
                    GuidanceClickListener(this@MideNiaGuidanceActivity, 1)
                )
                (closeButton as RelativeLayout).setOnClickListener(
                    GuidanceClickListener(this@MideNiaGuidanceActivity, 2)
                )
            }
            return
        }
        // Resolves the numeric id to its resource name for the error message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    companion object {
        /**
         * Serves as both the first page drawn in onCreate and the position at which the left arrow
         * is hidden.
         */
        const val DEFAULT_PAGE: Int = 0
    }
}
