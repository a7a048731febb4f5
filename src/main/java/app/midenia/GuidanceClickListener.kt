package app.midenia

import android.view.View
import androidx.viewpager.widget.ViewPager
import app.animation.AnimationHelper
import app.imageeditor.ui.ActionTask
import com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaGuidanceActivity

/**
 * Buttons of the extraction guide: mode 0 shows the next page, 1 the previous one, and any other
 * mode closes the guide and opens the icon creator.
 */
class GuidanceClickListener(private val activity: MideNiaGuidanceActivity, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val pager = activity.binding.viewPager as ViewPager
        when (mode) {
            0 -> pager.currentItem = pager.currentItem + 1
            1 -> pager.currentItem = pager.currentItem - 1
            else -> AnimationHelper.runTask(activity, ActionTask(activity, 4))
        }
    }
}
