package app.jalnetec.state

import android.view.GestureDetector
import android.view.MotionEvent
import app.gesture.TouchListener

/** The editor's print gesture: an upward swipe over the card starts printing. */
class SwipeGestureListener(private val touchListener: TouchListener) : GestureDetector.SimpleOnGestureListener() {

    // Without consuming the down event the detector never reports the fling.
    override fun onDown(e: MotionEvent): Boolean = true

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        val start = e1 ?: return false
        val dx = e2.x - start.x
        val dy = e2.y - start.y
        // Mostly vertical, upwards, long and fast enough.
        if (Math.abs(dy) > Math.abs(dx) && -dy > SWIPE_DISTANCE && -velocityY > SWIPE_VELOCITY) {
            touchListener.startPrintFlow()
            return true
        }
        return false
    }

    companion object {
        private const val SWIPE_DISTANCE = 100
        private const val SWIPE_VELOCITY = 100
    }
}
