package com.elsadex.instaxsquarelink.ui.guidance

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.adapter.SectionClickListener
import app.listeners.NoOpViewCallback
import app.print.GuidancePagerAdapter
import base.HostActivity
import com.elsadex.instaxsquarelink.R

/**
 * First-run guidance of a feature, chosen by the "GuidanceType" extra: 0 the app itself (after the
 * privacy policy), 1 AR print, 2 network print, 3 print history, 4 sketch & edit. Its pages are
 * swiped through; the start button leads on to the feature (see [SectionClickListener] type 1).
 */
class GuidanceActivity : HostActivity() {

    /** The page layouts of the guidance type, in order; 4 (sketch & edit) has the icon creator's guide. */
    val guidanceLayouts: IntArray by lazy {
        when (intent.getIntExtra("GuidanceType", 0)) {
            0 -> intArrayOf(R.layout.guidance_app_1, R.layout.guidance_app_2)
            1 -> intArrayOf(R.layout.guidance_ar_1, R.layout.guidance_ar_2, R.layout.guidance_ar_3)
            2 -> intArrayOf(R.layout.guidance_network_1, R.layout.guidance_network_2, R.layout.guidance_network_3)
            3 -> intArrayOf(R.layout.guidance_history_1, R.layout.guidance_history_2)
            else -> intArrayOf(R.layout.guidance_page_1, R.layout.guidance_page_2)
        }
    }

    val pageCount: Int
        get() = guidanceLayouts.size

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val guidanceType = intent.getIntExtra("GuidanceType", 0)
        setContentView(R.layout.activity_guidance)
        findViewById<ViewPager>(R.id.guidance_pager).adapter = GuidancePagerAdapter(this, NoOpViewCallback())
        findViewById<View>(R.id.guidance_start).setOnClickListener(SectionClickListener(guidanceType, 1, this))
    }
}
