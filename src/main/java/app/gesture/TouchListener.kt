/*
 * Handles touch events for three kinds of target, chosen by which constructor was used. For a
 * ZoomableImageView it feeds the view's scale and gesture detectors, then pans the image with one
 * finger while no pinch is in progress. For an ImageEditorActivity it resets the print fragment,
 * changes the edit mode or the toolbars, and hands the event to a GestureDetector. For an
 * ArEditBinding it forwards the event to the binding's touch view. helper holds the state for each
 * form: the last touch point, the GestureDetector or the ArEditScreenActivity.
 */
package app.gesture

import app.imageeditor.ui.ActivityRunnable
import app.imageeditor.ui.EditModeKind
import app.jalnetec.state.SwipeGestureListener
import app.jalnetec.display.PrintMode

import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity

import jp.co.elsadex.imagepickerlibrary.compopnent.ZoomableImageView

import app.databinding.ArEditBinding

/**
 * target and helper have a different type in each mode, so the private constructor is reached only
 * through the public ones, which pair them consistently.
 */
class TouchListener private constructor(val mode: Int, val target: Any, var helper: Any?) :
    View.OnTouchListener {
    constructor(c: ZoomableImageView) : this(0, c, PointF())

    constructor(c: ArEditScreenActivity, v: ArEditBinding) : this(2, v, c)

    /**
     * helper is set in the constructor body because SwipeGestureListener needs this listener,
     * which does not exist yet when the arguments to this(...) are evaluated.
     */
    constructor(c: ImageEditorActivity) : this(1, c, null) {
        helper = GestureDetector(SwipeGestureListener(this))
    }

    override fun onTouch(vi: View, ev: MotionEvent): Boolean {
        return when (mode) {
            0 -> {
                // Drag the image while no zoom is in progress; helper holds the last touch point.
                val view = target as ZoomableImageView
                // The detectors run first so that a pinch started by this event has already set
                // ZOOM through ScaleListener before the state check below.
                view.scaleDetector.onTouchEvent(ev)
                view.gestureDetector.onTouchEvent(ev)
                val current = PointF(ev.x, ev.y)
                if (view.state == ScaleState.NONE || view.state == ScaleState.DRAG || view.state == ScaleState.FLING) {
                    when (ev.action) {
                        MotionEvent.ACTION_DOWN -> {
                            (helper as PointF).set(current)
                            // Touching down during a fling stops it: the fling's view is set to
                            // NONE and its scroller is forced to finish before dragging starts.
                            if (view.fling != null && view.fling!!.scroller != null) {
                                ZoomableImageView.setState(view.fling!!.imageView, ScaleState.NONE)
                                view.fling!!.scroller!!.forceFinished(true)
                            }
                            ZoomableImageView.setState(view, ScaleState.DRAG)
                        }
                        MotionEvent.ACTION_MOVE -> if (view.state == ScaleState.DRAG) {
                            val deltaX = current.x - (helper as PointF).x
                            val deltaY = current.y - (helper as PointF).y
                            // An axis on which the image fits inside the view is not panned. For
                            // example, an image 800 wide in a view 1080 wide gives fixTransX 0,
                            // while vertical moves still apply.
                            val fixTransX: Float = if (ZoomableImageView.getImageWidth(view) <= view.viewWidth) {
                                0f
                            } else {
                                deltaX
                            }
                            val fixTransY: Float = if (ZoomableImageView.getImageHeight(view) <= view.viewHeight) {
                                0f
                            } else {
                                deltaY
                            }
                            // Deltas are measured from the previous event, because the stored
                            // point is moved to the current one after each translation.
                            view.zoomMatrix.postTranslate(fixTransX, fixTransY)
                            view.fixTranslation()
                            (helper as PointF).set(current.x, current.y)
                        }
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> ZoomableImageView.setState(
                            view,
                            ScaleState.NONE
                        )
                    }
                }

                // The matrix is applied on every event, not just during drags, so scaling done by
                // the detectors above is shown too, and returning true keeps the whole event
                // stream.
                view.imageMatrix = view.zoomMatrix
                true
            }
            1 -> {
                val c = target as ImageEditorActivity
                val fragment = c.printFragment
                // Every touch resets the print fragment before gesture detection. Text or icon
                // editing then switches back to image editing, and any other mode just re-enables
                // the toolbars.
                fragment.onReset()
                when (c.editMode) {
                    EditModeKind.TEXT_EDIT_MODE -> {
                        c.enterImageEditMode()
                    }
                    EditModeKind.FG_ICON_EDIT_MODE -> {
                        c.enterImageEditMode()
                    }
                    else -> {
                        c.setToolbarsEnabled(true)
                    }
                }
                // The result comes from GestureDetector, so unlike the other modes this one may
                // decline the event stream.
                onGestureTouch(vi, ev)
            }
            else -> {
                val v = target as ArEditBinding
                // While the seek bar has been moved the event is not forwarded, yet true is still
                // returned so the event stream stays with this listener.
                if (!ArEditScreenActivity.isSeekBarMoved(helper as ArEditScreenActivity)) {
                    v.touchView.dispatchTouchEvent(ev)
                }
                true
            }
        }
    }

    fun onGestureTouch(v: View, event: MotionEvent): Boolean {
        // helper is a GestureDetector only in the ImageEditorActivity form, and in the other forms
        // this cast throws.
        return (helper as GestureDetector).onTouchEvent(event)
    }

    fun startPrintFlow() {
        // target is an ImageEditorActivity only in mode 1, and in the other forms this cast
        // throws.
        val arEditActivity : ImageEditorActivity = target as ImageEditorActivity
        when (arEditActivity.editMode) {
            // Text and icon editing skip the whole flow, including the delayed runnable.
            EditModeKind.TEXT_EDIT_MODE, EditModeKind.FG_ICON_EDIT_MODE -> {
                return
            }

            else -> {

            }
        }
        arEditActivity.setToolbarsEnabled(true)
        // Only a collage printed over the network asks for confirmation first, and every other
        // case starts printing at once.
        if (arEditActivity.printType === PrintMode.COLLAGE && arEditActivity.isNetworkPrint) {
            arEditActivity.showConfirmDialog()
        } else {
            arEditActivity.startPrintAction()
        }
        // Whichever branch ran, an ActivityRunnable with argument 2 is posted to the main thread
        // one second later.
        Handler(Looper.getMainLooper()).postDelayed(ActivityRunnable(arEditActivity, 2), 1000L)
    }
}
