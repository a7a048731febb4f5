/*
 * After the first layout, stores the inbox title bar's y as scaleFactor, the scroll listener's
 * threshold.
 */
package app.inbox2

import android.view.ViewTreeObserver
import com.elsadex.networkprint.ui.inbox.InboxActivity

class InboxLayoutListener(private val activity: InboxActivity) :
        ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        with(activity) {
            // Unregistered first, so it runs only once.
            binding.contentView.viewTreeObserver.removeOnGlobalLayoutListener(this@InboxLayoutListener)
            scaleFactor = binding.inboxTitleBackgroundLayout.y
        }
    }
}
