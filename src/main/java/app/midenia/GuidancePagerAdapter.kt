/*
 * Supplies the guidance pages, one inflated layout per page, taken from the host's list of layout
 * resource ids. Type IndexA (0) reads pageResources from a MideNiaGuidanceActivity, and any other
 * value reads guidanceLayouts and pageCount from an ArHelpDialogFragment. Each page view is added
 * to the pager directly and serves as its own key, which lets isViewFromObject and destroyItem
 * work on it as a View. getCount and instantiateItem must agree, so every index below the count
 * has to exist in the layout list.
 */
package app.midenia

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import app.ralnelio.ArHelpDialogFragment
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaGuidanceActivity

/**
 * One adapter for two hosts: IndexA expects a MideNiaGuidanceActivity, any other type an
 * ArHelpDialogFragment. A mismatched host fails the cast.
 */
internal class GuidancePagerAdapter(private val guidanceActivity: Any, private val type: Int) : PagerAdapter() {

    /**
     * Layouts are inflated without attaching and then added by hand, so the returned view is
     * exactly the object the pager later hands back.
     */
    override fun instantiateItem(pager: ViewGroup, i: Int): Any {
        return when (type) {
            IndexA -> {
                val activity = guidanceActivity as MideNiaGuidanceActivity?
                val layoutInflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val pageView: View
                pageView = layoutInflater.inflate(activity.pageResources.get(i), pager, false)
                pager.addView(pageView)
                pageView
            }
            else -> {
                val dlg = guidanceActivity as ArHelpDialogFragment
                val inflater = dlg.requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val layouts = dlg.guidanceLayouts
                val view1: View
                view1 = inflater.inflate(layouts[i], pager, false)
                pager.addView(view1)
                // On dialog pages that contain the learn-more TextView, LinkMovementMethod makes
                // its links respond to taps; the ?. call skips pages without it.
                view1.findViewById<TextView>(R.id.arsticker_tv_learn_more)?.movementMethod = LinkMovementMethod.getInstance()
                view1
            }
        }
    }

    override fun getCount(): Int {

        return when (type) {
            // For the dialog host, the count comes from pageCount, not guidanceLayouts.size. If
            // pageCount were larger, layouts[i] would throw IndexOutOfBoundsException.
            IndexA -> (guidanceActivity as MideNiaGuidanceActivity).pageResources.size
            else -> (guidanceActivity as ArHelpDialogFragment).pageCount
        }
    }

    /**
     * Identity comparison is enough because instantiateItem returns the page view itself as the
     * key.
     */
    override fun isViewFromObject(view: View, o: Any): Boolean {
        return view === o
    }

    /**
     * Both branches do the same thing: they remove the key object, which is always the page view
     * added in instantiateItem.
     */
    override fun destroyItem(pager: ViewGroup, i: Int, o: Any) {
        when (type) {
            IndexA -> {
                pager.removeView(o as View)
            }
            else -> {
                pager.removeView(o as View)
            }
        }

    }

    /**
     * Any type value other than IndexA selects the dialog fragment path in every method.
     */
    companion object {
        const val IndexA: Int = 0
        const val IndexB: Int = 1
    }
}
