package app.inbox2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * Each page is a view inflated from guidanceLayouts at its position. That view is also the page
 * object, so d() compares by identity and removal casts it back to View.
 */
class GuidancePagerAdapter(private val fragment: GuidanceFragment) : k1.a_2() {

    override fun c(container: ViewPager, position: Int): View {
        val inflater = fragment.requireActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // guidanceLayouts needs at least pageCount entries, or this lookup throws.
        val layoutId = fragment.guidanceLayouts[position]
        val inflatedView = inflater.inflate(layoutId, container, false)
        container.addView(inflatedView)
        return inflatedView
    }

    override fun d(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun b(): Int {
        return fragment.pageCount
    }

    override fun a(container: ViewPager, `object`: Any) {
        container.removeView(`object` as View)
    }
}
