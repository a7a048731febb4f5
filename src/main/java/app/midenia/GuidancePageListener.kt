/*
 * Keeps the guidance page indicators and close control in step with a ViewPager as the user
 * changes pages. The host comes in as Any and is cast when a page is selected: type ScollA (0)
 * expects a MideNiaGuidanceActivity, and any other value expects an ArHelpDialogFragment.
 * Selecting the last page turns the close control active. For the dialog host, pages 0 to 2 also
 * swap the description text. Scroll movement goes to empty handlers, and scroll state changes are
 * ignored.
 */
package app.midenia

import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.ralnelio.ArHelpDialogFragment
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaGuidanceActivity

/**
 * Forwards page selection to the host. ScollA expects a MideNiaGuidanceActivity, any other type
 * an ArHelpDialogFragment. Scroll movement is ignored.
 */
internal class GuidancePageListener(private val activity: Any, private val type: Int) : ViewPager.OnPageChangeListener {

    /**
     * Drag offsets are sent by type to handlers that do nothing, so moving between pages has no
     * visible effect until a page is selected.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        when(type) {
            ScollA -> onScrollMoveA(positionOffset, position, positionOffsetPixels)
            else -> onScrollMoveB(positionOffset, position, positionOffsetPixels)
        }

    }

    /**
     * Page selection is the only event with an effect here, and it is also where the host is cast,
     * so a host of the wrong type fails only at this point.
     */
    override fun onPageSelected(position: Int) {
        when(type){
            ScollA -> onScrollIdleA(position)
            else -> onScrollIdleB(position)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /***
     *
     * ScollA
     *
     */
    private fun onScrollMoveA(offset: Float, position: Int, offsetPixels: Int) {
    }

    /**
     * Indicators are updated first. The close layout is then enabled only when position is the
     * last index of pageResources; with 4 resources that is position 3. Nothing here disables it
     * again when the user moves back.
     */
    private fun onScrollIdleA(position: Int) {

        // The nullable cast followed by !! means a null host throws NullPointerException, and a
        // host of another type throws ClassCastException.
        val guidanceActivity: MideNiaGuidanceActivity?
        guidanceActivity = activity as MideNiaGuidanceActivity?
        guidanceActivity!!.updatePageIndicators(position)

        //if last page
        if (position == guidanceActivity.pageResources.size - 1) {
            //show close button
            val rlQuickstart = guidanceActivity.binding.closeLayout as RelativeLayout
            // Enabling, the blue background and full alpha are applied together so the close
            // layout both works and looks active.
            rlQuickstart.setEnabled(true)
            rlQuickstart.setBackgroundResource(R.drawable.bg_btn_blue)
            rlQuickstart.setAlpha(1f)
        }

    }

    /*** ScollB*/
    private fun onScrollMoveB(offset: Float, position: Int, offsetPixels: Int) {
    }

    /**
     * The dialog host gets indicator updates, a description chosen by position, and then the same
     * last-page check as the activity path, measured against pageCount.
     */
    private fun onScrollIdleB(position: Int) {

        val guidanceActivity: ArHelpDialogFragment?
        guidanceActivity = activity as ArHelpDialogFragment?
        guidanceActivity!!.updateIndicators(position)

        // Only positions 0, 1 and 2 have text, mapped to desc2, desc3 and desc4; any later
        // position keeps whatever text was shown last.
        when (position) {
            0 -> {
                run {
                    val ui = guidanceActivity.binding
                    // requireActivity throws IllegalStateException if the fragment is not attached
                    // when a page is selected.
                    val hint: String = guidanceActivity.requireActivity().getString(R.string.magicar3_video_desc2)
                    (ui.descriptionText as TextView).text = hint
                }
            }
            1 -> {
                run {
                    val ui = guidanceActivity.binding
                    val hint: String = guidanceActivity.requireActivity().getString(R.string.magicar3_video_desc3)
                    (ui.descriptionText as TextView).text = hint
                }
            }
            2 -> {
                run {
                    val ui = guidanceActivity.binding
                    val hint: String = guidanceActivity.requireActivity().getString(R.string.magicar3_video_desc4)
                    (ui.descriptionText as TextView).text = hint
                }
            }
        }

        //if it is last page
        if (position == guidanceActivity.pageCount - 1) {
            // With pageCount 3, selecting position 2 enables closeButton, tints it blue and makes
            // it fully opaque.
            val ui = guidanceActivity.binding
            val rlQuickstart = ui.closeButton as TextView
            rlQuickstart.setEnabled(true)
            rlQuickstart.setBackgroundResource(R.drawable.bg_btn_blue)
            rlQuickstart.setAlpha(1f)
        }
    }

    /**
     * Only ScollA is declared; any other type value passed to the constructor selects the dialog
     * fragment path.
     */
    companion object {
        const val ScollA: Int = 0
    }
}
