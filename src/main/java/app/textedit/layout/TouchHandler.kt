/*
 * Drags a selected view with one finger and tracks multi-touch state, while feeding every event to
 * a GestureDetector whose mode-0 MultiGestureListener reads textSelection for taps. On down it
 * records the position and active pointer, on move it forwards offsets in DRAG mode, a second
 * pointer may switch it to ZOOM, and tracking passes to the remaining pointer when the active one
 * lifts. The shared guidelineHolder, when set, has its guideline lines hidden on up and
 * pointer-up.
 */
package app.textedit.layout

import android.content.Context
import android.support.v4.media.a_2
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import app.bridge.DelegatingHandler
import app.colorpicker.ColorPickerLayout
import app.dispatch.MultiHolder

class TouchHandler(parentView: RelativeLayout, context: Context) : View.OnTouchListener {

    companion object {
        var guidelineHolder: DelegatingHandler? = null

        init {
            ColorPickerLayout.baseValue
            a_2.j(10.0f)
        }
    }

    var activePointerId = -1
    var selectedView: View? = null
    var lastX = 0f
    var lastY = 0f
    var touchMode = TouchMode.NONE
    val gestureDetector = GestureDetector(context, MultiGestureListener(this, 0))
    var textSelection: MultiHolder? = null

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        // actionMasked's bits are a subset of action's bits, so the AND equals actionMasked. The
        // cases follow MotionEvent codes: 0 down, 1 up, 2 move, 3 cancel, 5 pointer down, 6
        // pointer up.
        when (event.action and event.actionMasked) {
            0 -> {
                touchMode = TouchMode.DRAG
                lastX = event.x
                lastY = event.y
                activePointerId = event.getPointerId(0)
                selectedView?.bringToFront()
            }
            1 -> {
                activePointerId = -1
                guidelineHolder?.let { holder ->
                    val guideline = (holder.target as ImageHistoryStatus).guideline
                    guideline.showHorizontalLines = false
                    guideline.showVerticalLines = false
                    guideline.invalidate()
                }
                touchMode = TouchMode.NONE
            }
            2 -> {
                val pointerIndex = event.findPointerIndex(activePointerId)
                if (pointerIndex != -1) {
                    val currentX = event.getX(pointerIndex)
                    val currentY = event.getY(pointerIndex)
                    if (touchMode == TouchMode.DRAG) {
                        // lastX and lastY are not updated on moves, so the offset is measured from
                        // the point recorded at down or pointer-up.
                        a_2.b(selectedView, currentX - lastX, currentY - lastY)
                    }
                }
            }
            3 -> {
                activePointerId = -1
                touchMode = TouchMode.NONE
            }
            5 -> {
                ColorPickerLayout.baseValue
                val distance = a_2.y(event)
                // Switching to ZOOM stops move events from dragging until the next down.
                if (distance > 10.0f) {
                    touchMode = TouchMode.ZOOM
                }
            }
            6 -> {
                guidelineHolder?.let { holder ->
                    val guide = (holder.target as ImageHistoryStatus).guideline
                    guide.showHorizontalLines = false
                    guide.showVerticalLines = false
                    guide.invalidate()
                }
                // Index of the pointer that went up, taken from the action bits
                val pointerIndex = (event.action and 65280) shr 8
                if (event.getPointerId(pointerIndex) == activePointerId) {
                    // The other pointer takes over: index 1 if the lifted one was at 0, otherwise
                    // index 0. Its position becomes the new reference point.
                    var newIndex = 0
                    if (pointerIndex == 0) {
                        newIndex = 1
                    }
                    lastX = event.getX(newIndex)
                    lastY = event.getY(newIndex)
                    activePointerId = event.getPointerId(newIndex)
                }
                touchMode = TouchMode.NONE
            }
        }
        // Every event is consumed, so this listener keeps receiving the whole touch stream.
        return true
    }
}
