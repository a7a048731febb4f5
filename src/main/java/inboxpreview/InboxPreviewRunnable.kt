package inboxpreview

import android.view.View
import com.elsadex.networkprint.R
import com.elsadex.networkprint.ui.inbox.InboxPreviewActivity

/**
 * Finishes the preview once its images are laid out: kind 1 gives the reaction overlay the print's
 * size, kind 0 shows the overlay and the toggle's icon as the current mode (isFirstLoad: with
 * reactions) says.
 */
class InboxPreviewRunnable(private val activity: InboxPreviewActivity, private val kind: Int) : Runnable {
    override fun run() {
        val front = activity.frontImageView ?: return
        val back = activity.backImageView ?: return
        if (kind == 1) {
            back.layoutParams?.let {
                it.width = front.width
                it.height = front.height
                back.layoutParams = it
            }
        } else {
            back.visibility = if (activity.isFirstLoad) View.VISIBLE else View.GONE
            activity.binding.reactionImageView.setImageDrawable(
                activity.getDrawable(if (activity.isFirstLoad) R.drawable.icon_guide else R.drawable.gallery_white_square_24dp)
            )
        }
    }
}
