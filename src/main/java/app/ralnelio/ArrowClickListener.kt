package app.ralnelio

import android.view.View
import app.ar.tools.ArHelpBinding

/** Arrows of the AR help pages: kind 0 turns to the next page, any other kind to the previous. */
class ArrowClickListener(private val binding: ArHelpBinding, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        val pager = binding.arHelpPager
        if (kind == 0) pager.currentItem = pager.currentItem + 1 else pager.currentItem = pager.currentItem - 1
    }
}
