/*
 * Turns touch events into rotation, drag and pinch adjustments of targetView. onTouch makes two
 * passes over each event. The first, skipped while the tracker is locked, pairs a primary and a
 * secondary pointer in multiTouchTracker and, on move, turns the pair's angle change into a
 * rotation handed to AppCallbacks.adjustViewLayout. After gestureDetector sees the event, the
 * second pass follows one active pointer to drag the view, or the span of pointers 0 and 1 to zoom
 * it. touchMode, startX/startY, activePointerId and initialSpan carry state from one event to the
 * next.
 */
package app.gesture2

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Rect
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import anchor.AppCallbacks
import app.dispatch.ActionDispatcher
import app.dispatch.DispatchHolder2
import app.dispatch.Dispatcher
import app.gesture2.util.LayoutParamsInfo
import app.gesture2.util.MultiTouchTracker
import app.gesture2.util.Vector2
import app.print.BaseScreenActivity
import app.textedit.layout.MultiGestureListener
import kotlin.math.atan2
import kotlin.math.sqrt

class TouchGestureHandler(parentView: RelativeLayout, activity: BaseScreenActivity) :
  View.OnTouchListener {

  /**
   * The pointer whose movement drives dragging. It is reset to INVALID_POINTER_ID on up or cancel,
   * and is handed to the other pointer when it lifts.
   */
  var activePointerId: Int = MotionEvent.INVALID_POINTER_ID
  /**
   * Span between pointers 0 and 1 at the last zoom step; each zoom move reports the change since
   * then and then replaces it.
   */
  var initialSpan: Float = 0f
  var uiHandler: Dispatcher? = null

  /**
   * The view that is brought to front, dragged, rotated and scaled; while it is null, drag and
   * rotation do nothing.
   */
  var targetView: View? = null
  /**
   * Position of the active pointer when the drag began; drag offsets are measured from
   * startX/startY.
   */
  var startX = 0f
  var startY = 0f
  /**
   * Chosen in the second pass: DRAG on down, ZOOM once two pointers are more than 10 px apart,
   * NONE on up, cancel or pointer up.
   */
  var touchMode: TouchMode
  /**
   * Receives every event, even while the tracker is locked.
   */
  val gestureDetector: GestureDetector

  /**
   * Its holder is a DispatchHolder2 built on this handler; the rotation branch reads the holder's
   * second back as a TouchGestureHandler.
   */
  val multiTouchTracker: MultiTouchTracker

  /**
   * The activity, passed on to every adjustViewLayout call.
   */
  val parentGestureListener: BaseScreenActivity

  init {
    parentGestureListener = activity
    touchMode = TouchMode.NONE
    multiTouchTracker =
      MultiTouchTracker(DispatchHolder2(this))
    gestureDetector = GestureDetector(
      activity,
      MultiGestureListener(this, 4)
    )
    Rect(0, 0, 0, 0)
  }

  companion object {
    /**
     * Shared by all instances. Drag moves dereference it with !!, so it must be set before the
     * first drag move, or that move throws NullPointerException.
     */
    var sCurrentCallback: ActionDispatcher? = null

    init {
      TypedValue.applyDimension(1, 10.0f, Resources.getSystem().displayMetrics)
    }
  }

  /**
   * Runs the pairing pass unless the tracker is locked, then the gesture detector, then the
   * drag/zoom pass. It always returns true, so the view keeps receiving the rest of the gesture.
   */
  @SuppressLint("ClickableViewAccessibility")
  override fun onTouch(view: View, event: MotionEvent): Boolean {
    val touchTracker = multiTouchTracker

    // The masked action drops the pointer index bits, so POINTER_DOWN and POINTER_UP match no
    // matter which finger acted.
    var action = event.getActionMasked()
    when (action) {
      // Every new gesture resets the tracker before its locked and active flags are read.
      MotionEvent.ACTION_DOWN -> touchTracker.reset()
      else -> {}
    }


    if (!touchTracker.locked) {
      val isActive = touchTracker.isActive
      val dispatchHolder = touchTracker.holder as DispatchHolder2

      // not active mode
      if (isActive != true) {

        // While no pair is active, MOVE is ignored; only the first finger, a full lift and a
        // second finger are handled.
        when (action) {
          MotionEvent.ACTION_DOWN -> {
            // The first finger becomes primary and is marked as the most recent pointer.
            touchTracker.primaryId = event.getPointerId(0)
            touchTracker.primaryIsLatest = true
          }

          MotionEvent.ACTION_UP -> touchTracker.reset()
          // second finger down: start tracking the pair
          MotionEvent.ACTION_POINTER_DOWN -> {
            // obtain copies the event so it outlives this callback; the previous copy is recycled
            // before it is replaced.
            touchTracker.lastEvent?.recycle()
            touchTracker.lastEvent = MotionEvent.obtain(event)
            val actionIndex2 = event.actionIndex

            val pointerIndex = event.findPointerIndex(touchTracker.primaryId)
            touchTracker.secondaryId = event.getPointerId(actionIndex2)

            val secondaryId = touchTracker.secondaryId
            val otherIndex = -1

            // If the primary is missing from this event (index -1) or is the finger just pressed,
            // another pointer is chosen as primary.
            if ((pointerIndex < 0) or (pointerIndex == actionIndex2)) {
              // Primary pointer is gone.  Force a new one in.
              val otherPointer = MultiTouchTracker.findOtherPointer(secondaryId, otherIndex, event)
              val primaryId = event.getPointerId(otherPointer)
              touchTracker.primaryId = primaryId
            }

            // The new finger is the secondary and the latest, so primaryIsLatest turns false.
            touchTracker.primaryIsLatest = false
            // The tracker is updated from the event before the holder copies its state; only then
            // is the pair marked active.
            touchTracker.updateFromEvent(event)
            dispatchHolder.updateFromState(touchTracker)
            touchTracker.isActive = true
          }
        }
      }

      else {

        when (action) {

          MotionEvent.ACTION_UP -> touchTracker.reset()

          MotionEvent.ACTION_CANCEL -> touchTracker.reset()

          // another finger down: restart with the newest pointer as the secondary one
          MotionEvent.ACTION_POINTER_DOWN -> {
            // The old ids are read before reset, because the new primary is chosen from them.
            val oldPrimaryId = touchTracker.primaryId
            val oldSecondaryId = touchTracker.secondaryId
            touchTracker.reset()
            touchTracker.lastEvent = MotionEvent.obtain(event)
            // The more recent finger of the old pair stays primary. The finger just pressed
            // becomes secondary.
            touchTracker.primaryId = if (!touchTracker.primaryIsLatest) oldSecondaryId else oldPrimaryId
            touchTracker.secondaryId = event.getPointerId(event.getActionIndex())
            touchTracker.primaryIsLatest = false
            // Fallback when the chosen primary is absent from this event or is the same pointer as
            // the new secondary.
            if (event.findPointerIndex(touchTracker.primaryId) < 0 || touchTracker.primaryId == touchTracker.secondaryId) {
              touchTracker.primaryId = event.getPointerId(
                MultiTouchTracker.findOtherPointer(touchTracker.secondaryId, -1, event)
              )
            }
            touchTracker.updateFromEvent(event)
            dispatchHolder.updateFromState(touchTracker)
            touchTracker.isActive = true
          }

          // detected finger count transition to single touch
          MotionEvent.ACTION_POINTER_UP -> {
            // The count still includes the lifting finger. With 3 fingers and one lifting, the
            // count is 3, so a pair can survive; with 2, the count is 2 and the code falls to
            // single touch.
            val checkCount = event.getPointerCount()
            val actionIndex = event.getActionIndex()
            var newmode: Int = 0
            val pointerId = event.getPointerId(actionIndex)

            // non single touch mode?
            if (checkCount > 2) {
              val primaryId = touchTracker.primaryId

              // was primary pointer removed?
              if (pointerId == primaryId) {

                // find a new primary pointer id
                val otherPointer = MultiTouchTracker.findOtherPointer(
                  touchTracker.secondaryId,
                  actionIndex,
                  event
                )
                // A negative index means no replacement exists, so the code falls to single touch.
                if (otherPointer >= 0) {
                  touchTracker.primaryId = event.getPointerId(otherPointer)
                  touchTracker.primaryIsLatest = true
                  touchTracker.lastEvent?.recycle()
                  touchTracker.lastEvent = MotionEvent.obtain(event)


                  touchTracker.updateFromEvent(event)
                  dispatchHolder.updateFromState(touchTracker)
                  touchTracker.isActive = true
                } else {
                  newmode = 1
                }
              }

              else if (pointerId == touchTracker.secondaryId) {

                val pointerIndex = MultiTouchTracker.findOtherPointer(
                  primaryId,
                  actionIndex,
                  event
                )

                if (pointerIndex >= 0) {

                  touchTracker.secondaryId = event.getPointerId(pointerIndex)

                  // The replacement secondary becomes the most recent pointer.
                  touchTracker.primaryIsLatest = false
                  touchTracker.lastEvent?.recycle()
                  touchTracker.lastEvent = MotionEvent.obtain(event)


                  touchTracker.updateFromEvent(event)
                  dispatchHolder.updateFromState(touchTracker)
                  touchTracker.isActive = true
                } else {
                  newmode = 1
                }
              }

              // This runs whichever finger lifted. The !! relies on a snapshot having been stored
              // when the pair formed.
              touchTracker.lastEvent!!.recycle()
              touchTracker.lastEvent = MotionEvent.obtain(event)
              touchTracker.updateFromEvent(event)
            } else {
              newmode = 1
            }

            // single touch (now) mode?
            if (newmode != 0) {
              touchTracker.updateFromEvent(event)
              val swapPointer =
                if (pointerId == touchTracker.primaryId) touchTracker.secondaryId else touchTracker.primaryId
              val swapIndex = event.findPointerIndex(swapPointer)
              event.getX(swapIndex)
              event.getY(swapIndex)
              touchTracker.reset()

              touchTracker.primaryId = swapPointer
              touchTracker.primaryIsLatest = true
            }

          }

          MotionEvent.ACTION_MOVE -> {
            touchTracker.updateFromEvent(event)

            // only rotate while the pressure ratio stays above the threshold
            val scalefactor = touchTracker.currentPressure / touchTracker.previousPressure
            if (scalefactor > 0.67f) {

              val holder2 = dispatchHolder.second as TouchGestureHandler

              val mview = holder2.targetView
              if (mview != null) {
                val layoutParams = LayoutParamsInfo()
                // -1 marks a scale or length not yet computed; each is worked out once and then
                // cached. Example: (3,4) and (6,8) give lengths 5 and 10, so scale is 0.5.
                if (touchTracker.scale == -1.0f) {
                  if (touchTracker.length1 == -1.0f) {
                    val x1 = touchTracker.x1
                    val y1 = touchTracker.y1.toDouble()
                    touchTracker.length1 = sqrt(y1 * y1 + x1 * x1).toFloat()
                  }
                  val x2 = touchTracker.length1
                  if (touchTracker.length2 == -1.0f) {
                    val x3 = touchTracker.x2
                    val y3 = touchTracker.y2.toDouble()
                    touchTracker.length2 = sqrt(y3 * y3 + x3 * x3).toFloat()
                  }

                  val x4 = touchTracker.length2
                  touchTracker.scale = x2 / x4
                }
                // The angle runs from the holder's vector1 to the tracker's vector2. Normalizing
                // in place changes their stored lengths but not their angles.
                val vectorS = dispatchHolder.vector1 as Vector2
                val vectorQ = touchTracker.vector2 as Vector2

                vectorS.normalize()
                vectorQ.normalize()

                val arc1 = atan2(vectorS.y.toDouble(), vectorS.x.toDouble())
                val arc2 = atan2(vectorQ.y.toDouble(), vectorQ.x.toDouble())
                // Example: (1,0) gives 0 and (0,1) gives π/2, so the rotation is 90 degrees. The
                // difference is not wrapped, so results range from -360 to 360 degrees.
                val radius = (arc2 - arc1)
                // angle between the two vectors, converted to degrees
                layoutParams.rotation = (radius * 57.29577951308232).toFloat()
                // Only rotation is set on these params.
                AppCallbacks.adjustViewLayout(mview, layoutParams, holder2.parentGestureListener)
              }


            }

          }

        }

      }

    }


    gestureDetector.onTouchEvent(event)

    // The masked action is the low byte of the raw action, so ANDing them yields the masked value.
    // Example: POINTER_DOWN at index 1 is 0x0105, which masks to 5, and 5 AND 0x0105 is 5.
    action = event.getAction()
    event.getRawX()
    event.getRawY()
    val atype = event.getActionMasked()
    when (atype and action) {
      MotionEvent.ACTION_DOWN -> {
        // A drag starts from pointer 0's position in this view's coordinates.
        touchMode = TouchMode.DRAG
        startX = event.getX()
        startY = event.getY()

        event.getRawX()
        event.getRawY()

        activePointerId = event.getPointerId(0)
        // Bringing the view to front makes it draw above its siblings.
        if(targetView != null){
          targetView?.bringToFront()
        }
      }
      MotionEvent.ACTION_UP -> {
        activePointerId = MotionEvent.INVALID_POINTER_ID
        touchMode = TouchMode.NONE
      }
      MotionEvent.ACTION_POINTER_DOWN -> {
        val x = event.getX(0) - event.getX(1)
        val y = event.getY(0) - event.getY(1)
        // Example: pointers at (0,0) and (6,8) give a span of 10, which is not above 10, so the
        // mode stays DRAG.
        initialSpan = sqrt((y * y + x * x).toDouble()).toFloat()
        if(initialSpan > 10f){
          touchMode = TouchMode.ZOOM
        }
      }
      MotionEvent.ACTION_POINTER_UP -> {
        // The pointer index sits in bits 8 to 15 of the action. Example: 0x0106 gives index 1.
        val pointerIndex = (action shr 8) and 255
        if (event.getPointerId(pointerIndex) == activePointerId) {
          // With two pointers the other one is index 0 or 1. touchMode still becomes NONE, so
          // nothing moves until a new DOWN or a wide POINTER_DOWN.
          val i: Int = if (pointerIndex == 0) 1 else 0
          startX = event.getX(i)
          startY = event.getY(i)
          activePointerId = event.getPointerId(i)
        }
        touchMode = TouchMode.NONE
      }
      MotionEvent.ACTION_CANCEL -> {
        activePointerId = MotionEvent.INVALID_POINTER_ID
        touchMode = TouchMode.NONE
      }
      MotionEvent.ACTION_MOVE -> {
        // findPointerIndex returns -1, the same value as INVALID_POINTER_ID, when the active
        // pointer is not in this event.
        val pointerIndex = event.findPointerIndex(activePointerId)
        if(pointerIndex != MotionEvent.INVALID_POINTER_ID){

          val x = event.getX(pointerIndex)
          val y = event.getY(pointerIndex)

          if( touchMode == TouchMode.DRAG){

            val targetView_ = targetView
            // The offset is in the view's own coordinates, measured from the drag start rather
            // than from the previous move.
            val adjustedDx = (x - startX)
            val adjustedDy = (y - startY)

            if(targetView_ != null){
              val pointsIn = floatArrayOf( adjustedDx, adjustedDy )
              // mapVectors applies the view's rotation and scale but ignores translation, turning
              // the offset into parent space. Example: at 90 degrees of rotation, (10,0) becomes
              // (0,10).
              targetView_.matrix.mapVectors(pointsIn)
              val panX = targetView_.translationX  + pointsIn[0]
              val panY = targetView_.translationY  + pointsIn[1]
              val parent = targetView_.parent as ViewGroup

              // keep the view within half of the parent's size
              val halfWidth = parent.measuredWidth / 2.0f
              val halfHeight = parent.measuredHeight  / 2.0f

              val thw = Math.abs(panX)
              val the = Math.abs(panY)

              sCurrentCallback!!.apply {
                if ((thw <= halfWidth)!!) {
                  targetView_!!.translationX = panX
                }
                if ((the <= halfHeight)!!) {
                  targetView_!!.translationY = panY
                }
              }
            }
          }

          else if ( touchMode == TouchMode.ZOOM ){
            val x = event.getX(0)-event.getX(1)
            val y = event.getY(0)-event.getY(1)
            val x1 = x
            val y1 = y
            val length1 = sqrt((y1 * y1 + x1 * x1).toDouble()).toFloat()

            val dispatcher = LayoutParamsInfo()
            // Scale is the change in pixels, not a ratio. Example: a span going from 100 to 112
            // sends 12, and initialSpan becomes 112.
            dispatcher.scale = length1 - initialSpan
            initialSpan = length1
            AppCallbacks.adjustViewLayout(targetView,dispatcher,parentGestureListener)
          }
        }
      }

    }

    return true
  }
}
