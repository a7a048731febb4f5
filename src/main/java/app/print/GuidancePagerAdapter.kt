/*
 * Feeds the guidance ViewPager one inflated page per position and takes both the page count and
 * the layout ids from the owning GuidanceActivity. Each page view serves as its own key object,
 * which isViewFromObject compares by equality and destroyItem removes from the container.
 */
package app.print

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import app.listeners.NoOpViewCallback
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.guidance.GuidanceActivity

/**
 * PagerAdapter for the guidance ViewPager.
 * Each page inflates a layout from [GuidanceActivity.guidanceLayouts] and is passed to
 * [onPageBound] together with its position.
 */
class GuidancePagerAdapter(
    private val activity: GuidanceActivity,
    private val onPageBound: NoOpViewCallback
) : PagerAdapter() {

    override fun getCount(): Int = activity.pageCount

    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // guidanceLayouts must hold an entry for every position below pageCount.
        val layoutRes = activity.guidanceLayouts[position]
        // attachToRoot is false because the view is added to the container explicitly below, after
        // the callback has seen it.
        val view = inflater.inflate(layoutRes, container, false)

        onPageBound.invoke(view, position)

        container.addView(view)

        // This lets links in the description text respond to taps, and pages without that view are
        // left as they are.
        view.findViewById<TextView>(R.id.guidance_description)?.movementMethod =
            LinkMovementMethod.getInstance()

        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
