package app.overlay

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/** Touch on a sticker that is not selected (kind 0): onTouched gets the sticker to select it. */
class TemplateItem(
    private val onTouched: (Any?) -> Unit,
    private val item: IconItem,
    private val kind: Int
) : View.OnTouchListener {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) onTouched(item)
        return false
    }
}
