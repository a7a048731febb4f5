package app.inbox2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.anniversary.listeners.ActionClickListener
import com.elsadex.instaxsquarelink.R

/**
 * Network-print help: three pages with a dot per page; the close button is enabled on the last
 * page. Argument "isNetworkPrint": opened from the inbox, a notice follows when it is closed.
 */
class GuidanceFragment : DialogFragment() {
    lateinit var binding: GuidanceBinding

    val guidanceLayouts = intArrayOf(
        R.layout.network_guidance_page_1,
        R.layout.network_guidance_page_2,
        R.layout.network_guidance_page_3
    )

    val pageCount: Int
        get() = guidanceLayouts.size

    val shouldShowDialog: Boolean
        get() = arguments?.getBoolean("isNetworkPrint", false) == true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = GuidanceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.nextButton.isEnabled = false
        binding.nextButton.alpha = 0.4f
        binding.nextButton.setOnClickListener(ActionClickListener(this, 2))
        binding.pager.adapter = GuidancePagerAdapter(this)
        binding.pager.addOnPageChangeListener(GuidancePageChangeListener(this))
        setPageIndicator(0)
    }

    /** One dot per page; the current one is opaque. */
    fun setPageIndicator(position: Int) {
        binding.indicators.removeAllViews()
        for (i in 0 until pageCount) {
            val dot = TextView(requireContext())
            dot.text = "\u2022"
            dot.textSize = 24f
            dot.alpha = if (i == position) 1f else 0.4f
            binding.indicators.addView(dot)
        }
    }
}
