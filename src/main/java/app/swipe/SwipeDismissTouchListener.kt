/*
 * Lets a view be dragged downward and released to dismiss it. Each gesture runs from ACTION_DOWN,
 * which records the start point and obtains a VelocityTracker, through MOVE, which starts a swipe
 * once the drag is mainly vertical and past the touch slop and then moves and fades the view. It
 * ends at UP, which animates the view off or springs it back; CANCEL always springs it back, and
 * both reset all per-gesture state.
 */
package app.swipe

import android.util.Log
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import app.camera.CameraCallbackHolder
import app.imageeditor.ui.AnimatorListener
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class SwipeDismissTouchListener(
    val view: View,
    val host: CameraCallbackHolder
) : View.OnTouchListener {
    private var downX = 0f
    private var downY = 0f
    private val animationTime: Long
    /** Duration of the dismiss animations (the platform's short animation time). */
    val animDuration: Long get() = animationTime
    private var viewHeight = 1
    private val maxFlingVelocity: Int
    /**
     * Set to slop when a swipe starts and subtracted from the translation, so the view does not
     * jump by the slop at that moment.
     */
    private var swipeDirection: Int = 0
    private val minFlingVelocity: Int
    private var velocityTracker: VelocityTracker? = null
    /**
     * Latest vertical drag distance; every incoming event is shifted by it before being handled.
     */
    private var dragOffset = 0f
    private val slop: Int
    private var swiping = false


    init {
        val viewConfiguration = ViewConfiguration.get(view.context)
        this.slop = viewConfiguration.scaledTouchSlop
        // Sixteen times the platform minimum, so slow releases do not count as flings; a platform
        // value of 50 px/s gives 800.
        this.minFlingVelocity = viewConfiguration.scaledMinimumFlingVelocity * 16
        this.maxFlingVelocity = viewConfiguration.scaledMaximumFlingVelocity
        this.animationTime =
            view.context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
    }

    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        motionEvent.offsetLocation(0f, this.dragOffset)
        // The height starts at 1 and is re-read from the view until layout has given it at least 2
        // pixels.
        if (this.viewHeight < 2) {
            this.viewHeight = this.view.height
        }
        when (motionEvent.actionMasked) {
            0 -> {
                this.downX = motionEvent.rawX
                this.downY = motionEvent.rawY

                //OBTAINING THE VELOCITY TRACKER FROM THE SYSTEM
                this.velocityTracker = VelocityTracker.obtain()

                // ADDING THE EVENTS TO THE VELOCITY TRACKER
                // will use the values from this tracker to calculate if the event was a swipe or not
                this.velocityTracker!!.addMovement(motionEvent)
                // Returning false leaves the event to the view's own handling.
                return false
            }

            1 -> {
                if (this.velocityTracker != null) {
                    val rawY = motionEvent.rawY - this.downY
                    this.velocityTracker!!.addMovement(motionEvent)
                    velocityTracker!!.computeCurrentVelocity(1000)// we want the pixels per sec (hence 1000 millis)
                    val abs = Math.abs(velocityTracker!!.xVelocity)
                    val yVelocity = velocityTracker!!.yVelocity
                    val abs2 = Math.abs(yVelocity)

                    Log.i(
                        "TEST",
                        "onTouch: [view, motionEvent] deltaY - ${rawY}"
                    )

                    // dismiss when dragged past half the height, or flung in the drag direction
                    var dismiss = false
                    // Uses integer half height, so an 801-pixel view needs a drag past 400.
                    if (rawY > viewHeight / 2 && swiping) {
                        dismiss = true
                    } else if (this.minFlingVelocity > abs2 || abs2 > this.maxFlingVelocity || abs2 <= abs || abs2 <= abs || !this.swiping) {
                    } else {
                        // This branch is reached only when vertical speed lies within the fling
                        // limits, exceeds horizontal speed and a swipe is active. Velocity and
                        // drag must then point the same way: a drag of 120 with velocity 1500
                        // dismisses, while velocity -1500 does not.
                        dismiss = (yVelocity < 0.0f) == (rawY < 0.0f)
                        Log.i(
                            "TEST",
                            "onTouch: [view, motionEvent] velocityY - ${yVelocity}"
                        )
                    }
                    if (dismiss) {
                        this.view.animate().translationY(this.viewHeight.toFloat()).alpha(0.0f)
                            .setDuration(this.animationTime)
                            .setListener(AnimatorListener(this, 6))
                    } else if (swiping) {
                        this.view.animate().translationY(0.0f).alpha(1.0f)
                            .setDuration(this.animationTime).setListener(null)
                    }
                    // The tracker must be recycled and nulled so that later MOVE or CANCEL events
                    // are ignored until the next DOWN.
                    velocityTracker!!.recycle()

                    this.velocityTracker = null
                    this.dragOffset = 0.0f
                    this.downX = 0.0f
                    this.downY = 0.0f
                    this.swiping = false
                }
                return false
            }

            2 -> {
                // No tracker means no DOWN started this gesture, so the event is left alone.
                if (this.velocityTracker == null) {
                    return false
                }
                velocityTracker!!.addMovement(motionEvent)
                val rawX = motionEvent.rawX - this.downX
                val rawY2 = motionEvent.rawY - this.downY
                // A swipe starts only for a downward drag past the slop whose horizontal drift is
                // under half the vertical; slop 24, dy 40 and dx 15 qualify.
                if (rawY2 > this.slop && Math.abs(rawX) < Math.abs(rawY2) / 2) {
                    this.swiping = true
                    this.swipeDirection = if (rawY2 > 0.0f) this.slop else -this.slop
                    // Stops parent views from intercepting the rest of the gesture.
                    this.view.parent.requestDisallowInterceptTouchEvent(true)
                    // A cancel copy makes the view drop any pressed or click state left from the
                    // DOWN.
                    val obtain = MotionEvent.obtain(motionEvent)
                    obtain.action =
                        (motionEvent.actionIndex shl 8) or MotionEvent.ACTION_CANCEL
                    this.view.onTouchEvent(obtain)
                    obtain.recycle()
                }
                if (this.swiping) {
                    this.dragOffset = rawY2
                    this.view.translationY = rawY2 - this.swipeDirection
                    // Opacity falls linearly to zero at half the height: a height of 800 and a
                    // drag of 200 give 0.5.
                    this.view.alpha = max(
                        0.0f,
                        min(1.0f, 1.0f - (abs(rawY2) * 2.0f) / this.viewHeight.toFloat())
                    )
                    // Returning true consumes the event, so the view's own touch handling does not
                    // also act on the drag.
                    return true
                }
                return false
            }

            3 -> {
                if (this.velocityTracker == null) {
                    return false
                }
                // A cancelled gesture always springs back and clears the gesture state, even if
                // the view was only partly dragged.
                this.view.animate().translationY(0.0f).alpha(1.0f).setDuration(this.animationTime)
                    .setListener(null)
                velocityTracker!!.recycle()
                this.velocityTracker = null
                this.dragOffset = 0.0f
                this.downX = 0.0f
                this.downY = 0.0f
                this.swiping = false
                return false
            }

            else -> return false
        }
    }
}
