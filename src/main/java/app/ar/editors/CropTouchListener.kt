/*
 * Turns raw touches on the crop screen into two gestures: a quick tap that fires the callback, and
 * a two-finger pinch that scales the crop image. ACTION_DOWN records the time and position that
 * ACTION_UP compares against. ACTION_POINTER_DOWN records the finger distance that each
 * ACTION_MOVE divides by. onTouch returns false except when a tap fires, so the view still
 * receives the other events.
 */
package app.ar.editors

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View

import app.ralnelio.ArEditScreenTask
import com.yalantis.ucrop.view.UCropView
import kotlin.math.abs
import kotlin.math.sqrt

internal class CropTouchListener(
    val tapCallback: ArEditScreenTask,
    val cropView: UCropView,
    private var lastTapTime: Long = 0L,
    private var downX: Float = 0f,
    private var downY: Float = 0f,
    private var lastClickTime: Long = 0L,
    private var isScaling: Boolean = false,
) : View.OnTouchListener {

    var pinchDistance = 0f
    /**
     * Times are milliseconds of elapsedRealtime, and the tolerance is in the event's pixel
     * coordinates.
     */
    private val clickInterval = 500
    private val tapInterval = 150
    private val touchTolerance = 15

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                lastTapTime = SystemClock.elapsedRealtime()
                downX = event.x
                downY = event.y
                isScaling = false
            }

            MotionEvent.ACTION_UP -> {
                isScaling = false
                // A short tap without movement fires the callback, throttled between clicks
                val isTouch = (SystemClock.elapsedRealtime() - lastTapTime) < tapInterval
                val isMovedX = abs(event.x - downX) < touchTolerance
                val isMovedY = abs(event.y - downY) < touchTolerance
                // Example: down at 1000 ms and up at 1100 ms with 5 px drift passes the 150 ms and
                // 15 px checks, and fires only if the last recorded up was before 600 ms. Every
                // ACTION_UP and ACTION_POINTER_UP stamps lastClickTime, so a tap right after a
                // pinch is ignored.
                if (isTouch && isMovedY && isMovedX && (SystemClock.elapsedRealtime() - lastClickTime) > clickInterval) {
                    lastClickTime = SystemClock.elapsedRealtime()
                    tapCallback.invoke()
                    return true
                }
                lastClickTime = SystemClock.elapsedRealtime()
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                val x = event.getX(0) - event.getX(1)
                val y = event.getY(0) - event.getY(1)
                pinchDistance = sqrt((x * x + y * y).toDouble()).toFloat()
                // Scaling starts only when the first two pointers are more than 10 px apart, which
                // also keeps the later division away from zero.
                if (pinchDistance > 10f) {
                    isScaling = true
                }
            }

            MotionEvent.ACTION_MOVE -> if (isScaling) {
                val currentDist = sqrt(
                    (event.getX(0) - event.getX(1)) *
                            (event.getX(0) - event.getX(1)) +
                            (event.getY(0) - event.getY(1)) *
                            (event.getY(0) - event.getY(1))
                )
                if (currentDist > 10f) {
                    // The ratio is taken against the previous move, not the first touch, and
                    // pinchDistance is then updated, so scales compound: 200 px to 220 px gives
                    // 1.1, then 220 px to 231 px gives another 1.05.
                    val scale = currentDist / pinchDistance
                    pinchDistance = currentDist
                    cropView.cropImageView.postScale(
                        scale,
                        cropView.cropImageView.pivotX,
                        cropView.cropImageView.pivotY
                    )
                }
            }

            MotionEvent.ACTION_POINTER_UP -> {
                isScaling = false
                lastClickTime = SystemClock.elapsedRealtime()
            }

            else -> {
                // Any other action, such as a cancel, stops an ongoing pinch.
                isScaling = false
            }
        }
        return false
    }
}
