package app.overlay

import android.view.View
import android.view.ViewTreeObserver

/**
 * First layout of a new sticker view: it gets its starting size (percent) and rotation, shows
 * with the selected styling, and the listener removes itself.
 */
class ImageHistoryStatus(
    private val view: View,
    private val manager: IconLayoutManager,
    private val sizePercent: Int,
    private val icon: IconItem
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        icon.applyPercent(sizePercent)
        icon.angle?.let { icon.applyRotation(it) }
        IconItem.applySelection(view, manager.selectedItem === icon)
        view.visibility = View.VISIBLE
    }
}
