/*
 * Keeps the guidance dialog's header in step with the ViewPager: each page selection moves the
 * page indicator, sets the title for the first three pages and unlocks the next button on the
 * final page.
 */
package app.inbox2

import androidx.viewpager.widget.ViewPager
import com.elsadex.instaxsquarelink.R

class GuidancePageChangeListener(private val fragment: GuidanceFragment) :
        ViewPager.OnPageChangeListener {

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        with(fragment) {
            setPageIndicator(position)
            // Positions beyond 2 have no case, so the title shown before stays.
            when (position) {
                0 -> binding.titleText.text = requireActivity().getString(R.string.guidance_name_title)
                1 -> binding.titleText.text = requireActivity().getString(R.string.wifi_guidance_title)
                2 -> binding.titleText.text =  requireActivity().getString(R.string.message_guidance_title)
            }
            // With pageCount 3 this fires at position 2; nothing here disables the button again.
            if (position == pageCount - 1) {
                binding.nextButton.isEnabled = true
                binding.nextButton.setBackgroundResource(R.drawable.close_orange_rounded_corner)
                binding.nextButton.alpha = 1f
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}

}
