/*
 * Full-screen transparent dialog that pages through three guidance layouts, with dot indicators
 * and left and right arrows. onCreateView looks up the required child views and stores them in the
 * binding. onViewCreated then fills in the layouts and page count, wires listeners and the pager
 * adapter, and draws the first indicator state. updateIndicators depends on both binding and
 * pageCount, so it only works after these two steps.
 */
package app.ralnelio

import com.elsadex.instaxsquarelink.R
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager

import app.ar.tools.ArHelpBinding
import app.listeners.ActionClickListener
import app.midenia.GuidancePagerAdapter
import app.midenia.GuidancePageListener
import com.google.android.gms.internal.mlkit_vision_text_common.a_2
import compat.ColorCompat
import views.ViewLookup

class ArHelpDialogFragment: DialogFragment() {

    /**
     * Assigned only in onCreateView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ArHelpBinding

    /**
     * Stays 0 until onViewCreated, and with 0 no dots are drawn.
     */
    var pageCount = 0

    lateinit var guidanceLayouts: IntArray

    /**
     * Rebuilds every dot on each call rather than recolouring existing ones, then hides the arrow
     * at each end. With pageCount 3, index 0 hides the left arrow and index 2 hides the right;
     * with pageCount 1 both are hidden.
     */
    fun updateIndicators(index: Int) {
        binding.arHelpIndicators.removeAllViews()
        for (i in 0 until pageCount) {
            val textView = TextView(requireActivity())
            textView.setPadding(a_2.b(4f, 1).toInt(), 0, a_2.b(4f, 1).toInt(), 0)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32f)
            // Html.fromHtml turns the numeric entity into a single bullet character.
            textView.text = Html.fromHtml("&#8226;", 0)
            if (i == index) {
                textView.setTextColor(ColorCompat.getColor(requireContext(), R.color.purple_700))
            } else {
                textView.setTextColor(ColorCompat.getColor(requireContext(), R.color.primaryColor))
                // Dots for unselected pages are also dimmed to half opacity.
                textView.alpha = 0.5f
            }
            binding.arHelpIndicators.addView(textView)
        }
        // Both arrows are reset to visible first so that a hidden arrow from the previous page
        // does not stay hidden.
        binding.arHelpRightArrow.visibility = View.VISIBLE
        binding.arHelpLeftArrow.visibility = View.VISIBLE
        if (index == 0) {
            binding.arHelpLeftArrow.visibility = View.GONE
        }
        if (index == pageCount - 1) {
            binding.arHelpRightArrow.visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = LayoutInflater.from(context).inflate(R.layout.ar_help, null, false)
        // id always holds the view being looked up, so the exception below names the first one
        // that was missing.
        var id = 2131361910
        val helpText = ViewLookup.findChildViewById(id, view) as TextView?
        if (helpText != null) {
            id = 2131361911
            val leftArrow = ViewLookup.findChildViewById(id, view) as ImageView?
            if (leftArrow != null) {
                id = 2131361912
                val indicators = ViewLookup.findChildViewById(id, view) as LinearLayout?
                if (indicators != null) {
                    id = 2131361913
                    val rightArrow = ViewLookup.findChildViewById(id, view) as ImageView?
                    if (rightArrow != null) {
                        id = 2131361914
                        val pager = ViewLookup.findChildViewById(id, view) as ViewPager?
                        if (pager != null) {
                            id = 2131362079
                            val actionText = ViewLookup.findChildViewById(id, view) as TextView?
                            if (actionText != null) {
                                // The root is cast to ConstraintLayout; a different root type in
                                // the layout throws ClassCastException here.
                                binding = ArHelpBinding(view as ConstraintLayout,
                                    helpText,
                                    leftArrow,
                                    indicators,
                                    rightArrow,
                                    pager,
                                    actionText)
                                return view
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }

    override fun onStart() {
        super.onStart()
        // -1 is MATCH_PARENT for both width and height, making the dialog window full screen.
        dialog?.window?.setLayout(-1, -1)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        guidanceLayouts = intArrayOf(
            R.layout.ar_help_one,
            R.layout.ar_help_two,
            R.layout.ar_help_three
        )
        binding.arHelpAction.isEnabled = false
        // Kind 0 is given to the right arrow and kind 1 to the left arrow.
        binding.arHelpRightArrow.setOnClickListener(ArrowClickListener(binding, 0))
        binding.arHelpLeftArrow.setOnClickListener(ArrowClickListener(binding, 1))
        binding.arHelpAction.setOnClickListener(ActionClickListener(this, 11))
        // Derived from the layout array, so it is 3, and it must be set before updateIndicators(0)
        // runs.
        pageCount = guidanceLayouts.size
        updateIndicators(0)
        binding.arHelpPager.adapter = GuidancePagerAdapter(this, 1)
        binding.arHelpPager.addOnPageChangeListener(GuidancePageListener(this, 1))
    }
}
