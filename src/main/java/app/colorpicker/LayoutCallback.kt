package app.colorpicker

import android.view.View
import android.view.ViewTreeObserver

/**
 * Runs action once, on the first layout pass of view after it is registered (kind 1), and then
 * removes itself.
 */
class LayoutCallback(
    @JvmField val view: View,
    @JvmField val action: Function0<*>,
    @JvmField val kind: Int
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        action.invoke()
    }
}
