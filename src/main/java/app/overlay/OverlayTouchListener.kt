package app.overlay

import android.view.MotionEvent
import android.view.View
import app.editor.ui.TextOverlayManager

/**
 * Touch on a text box that is not selected (kind 1): when the finger lifts, the editor is told so
 * it can select the box; without an editor the box is selected directly.
 */
class OverlayTouchListener(
    private val manager: TextOverlayManager,
    private val box: View,
    private val kind: Int
) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            val callback = manager.callback
            if (callback != null) callback.onViewDeselected(box) else manager.select(box)
        }
        return true
    }
}
