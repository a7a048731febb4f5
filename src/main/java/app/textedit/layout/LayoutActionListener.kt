package app.textedit.layout

import android.view.View
import android.view.ViewTreeObserver

/**
 * Runs once the view is laid out, then removes itself. Kind 0, a new speech bubble: it becomes
 * visible at its place; other kinds only show the view again.
 */
class LayoutActionListener(
    private val view: View,
    private val kind: Int
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        view.visibility = View.VISIBLE
        if (kind == 0) view.bringToFront()
    }
}
