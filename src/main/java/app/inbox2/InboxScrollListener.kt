/*
 * Swaps the inbox header as the scroll view moves, comparing scrollY with the title bar position
 * saved in scaleFactor.
 */
package app.inbox2

import android.view.View
import android.view.ViewTreeObserver
import com.elsadex.networkprint.ui.inbox.InboxActivity

class InboxScrollListener(private val activity: InboxActivity) :
        ViewTreeObserver.OnScrollChangedListener {

    override fun onScrollChanged() {
        with(activity) {
            pendingState = binding.scrollView.scrollY
            val tittle = binding.topTitleBackgroundLayout
            val menu = binding.inboxTitleBackgroundLayout
            // For example, with scaleFactor 300: at scrollY 450 the menu bar moves to y 450 and
            // hides while the top title shows; at 100 it returns to 300 and shows.
            if (pendingState >= scaleFactor) {
                menu.y = pendingState.toFloat()
                menu.visibility = View.INVISIBLE
                tittle.visibility = View.VISIBLE

            } else {
                menu.y = scaleFactor
                menu.visibility = View.VISIBLE
                tittle.visibility = View.INVISIBLE
            }
        }
    }
}
