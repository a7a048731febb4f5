package app.gesture2.util

import android.view.MotionEvent
import app.dispatch.DispatchHolder2

/**
 * State of a two-finger gesture: the two pointers followed (primaryId, secondaryId, which one went
 * down last), the previous event, and the spans between the fingers then (x1, y1) and now
 * (x2, y2) with their lengths and the pressures used to drop jittery events. A value of -1 marks
 * a length or the scale as not yet computed for the current event.
 */
class MultiTouchTracker(val holder: DispatchHolder2) {
    var isActive: Boolean = false
    /** While set, two-finger rotation is skipped (drag and zoom still run). */
    var locked: Boolean = false
    var primaryId: Int = -1
    var secondaryId: Int = -1
    var primaryIsLatest: Boolean = false
    var lastEvent: MotionEvent? = null
    private var currentEvent: MotionEvent? = null

    var x1: Float = 0f
    var y1: Float = 0f
    var x2: Float = 0f
    var y2: Float = 0f
    var length1: Float = -1f
    var length2: Float = -1f
    var scale: Float = -1f
    var currentPressure: Float = 0f
    var previousPressure: Float = 0f

    /** The current span between the two fingers. */
    val vector2: Vector2 = Vector2()

    fun reset() {
        lastEvent?.recycle()
        lastEvent = null
        currentEvent?.recycle()
        currentEvent = null
        isActive = false
        primaryId = -1
        secondaryId = -1
    }

    /** Takes the spans and pressures from event and the previous event. */
    fun updateFromEvent(event: MotionEvent) {
        currentEvent?.recycle()
        currentEvent = MotionEvent.obtain(event)
        length1 = -1f
        length2 = -1f
        scale = -1f
        val previous = lastEvent ?: return
        val p0 = previous.findPointerIndex(primaryId)
        val p1 = previous.findPointerIndex(secondaryId)
        val c0 = event.findPointerIndex(primaryId)
        val c1 = event.findPointerIndex(secondaryId)
        if (p0 < 0 || p1 < 0 || c0 < 0 || c1 < 0) {
            isActive = false
            return
        }
        x1 = previous.getX(p1) - previous.getX(p0)
        y1 = previous.getY(p1) - previous.getY(p0)
        x2 = event.getX(c1) - event.getX(c0)
        y2 = event.getY(c1) - event.getY(c0)
        vector2.set(x2, y2)
        previousPressure = previous.getPressure(p0) + previous.getPressure(p1)
        currentPressure = event.getPressure(c0) + event.getPressure(c1)
    }

    companion object {
        /** Index of a pointer of event other than the one with id excludedId and index otherIndex; -1 if none. */
        @JvmStatic
        fun findOtherPointer(excludedId: Int, otherIndex: Int, event: MotionEvent): Int {
            for (i in 0 until event.pointerCount) {
                if (i != otherIndex && event.getPointerId(i) != excludedId) return i
            }
            return -1
        }
    }
}
