package app.gesture

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import app.dispatch.BackgroundFilterEditor
import app.editor.ui.TextOverlayManager
import app.textedit.layout.MultiGestureListener
import binding.OverlayBinding

/**
 * Touch handler of one text box: a tap selects it (a double tap edits its text) and a drag moves
 * the box inside parentLayout, never more than half of the layout away from its centre. The box
 * is currentItem (its manager, root view, frame and text view).
 */
class ItemHost(
    val parentLayout: RelativeLayout,
    val snapEnabled: Boolean,
    val darkMode: Boolean,
    val requestCallback: Context
) : View.OnTouchListener {
    var anchorView: View? = null
    var dispatcher: BackgroundFilterEditor? = null
    val currentItem: BackgroundFilterEditor? get() = dispatcher

    private val gestures = GestureDetector(requestCallback, MultiGestureListener(this, 2))
    private var lastX = 0f
    private var lastY = 0f

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        gestures.onTouchEvent(event)
        val item = currentItem
        val box = item?.view ?: return true
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX
                lastY = event.rawY
                val manager = item.manager as TextOverlayManager
                overlayBinding = OverlayBinding(manager)
                if (!manager.isSelected(box)) manager.select(box)
            }
            MotionEvent.ACTION_MOVE -> {
                val moved = anchorView ?: box
                val x = moved.translationX + event.rawX - lastX
                val y = moved.translationY + event.rawY - lastY
                if (Math.abs(x) <= parentLayout.width / 2f) moved.translationX = x
                if (Math.abs(y) <= parentLayout.height / 2f) moved.translationY = y
                lastX = event.rawX
                lastY = event.rawY
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> overlayBinding = null
        }
        return true
    }

    companion object {
        /** Callback of the box touched last. */
        @JvmField
        var savedCallback: Any? = null

        /** The overlay whose box is being moved or resized, if any. */
        @JvmField
        var overlayBinding: OverlayBinding? = null
    }
}
