package app.inbox2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Each page is a view inflated from guidanceLayouts at its position. That view is also the page
 * object, so isViewFromObject compares by identity and removal casts it back to View.
 */
class GuidancePagerAdapter(private val fragment: GuidanceFragment) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = fragment.requireActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // guidanceLayouts needs at least pageCount entries, or this lookup throws.
        val layoutId = fragment.guidanceLayouts[position]
        val inflatedView = inflater.inflate(layoutId, container, false)
        container.addView(inflatedView)
        return inflatedView
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun getCount(): Int {
        return fragment.pageCount
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
