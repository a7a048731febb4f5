/*
 * Routes GestureDetector callbacks to one of several kinds of view according to the mode integer
 * given at construction. The target is cast to TouchHandler in mode 0, ZoomableImageView in mode
 * 1, ItemHost in mode 2, AppCallbacks in mode 3, TouchGestureHandler in mode 4 and CropView in
 * mode 5, and the double-tap fallback for other values uses CustomCropView. Each override switches
 * on mode, acts on the cast target and otherwise returns the SimpleOnGestureListener default. For
 * the crop view, onDown picks the corner handle under the finger and onScroll then drags that
 * corner or moves the whole rectangle, so within one gesture onDown must run before onScroll.
 */
package app.textedit.layout

import android.graphics.Rect
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import anchor.AppCallbacks
import app.gesture.FlingAnimation
import app.gesture.ScaleState
import app.gesture.ZoomAnimation
import app.gesture2.TouchGestureHandler
import app.imageeditor.ui.ImageEditorNavigator
import app.imageeditor.ui.TextEditDialogHandler
import app.overlay.IconItem
import app.overlay.IconLayoutManager
import app.editor.ui.TextOverlayManager
import app.gesture.ItemHost
import com.elsadex.instaxsquarelink.R
import jp.co.elsadex.fontgenic.views.CropView
import jp.co.elsadex.fontgenic.wideIntegration.components.CustomCropView
import jp.co.elsadex.imagepickerlibrary.compopnent.ZoomableImageView

// One listener shared by several views; mode selects which target type and behaviour is used.
class MultiGestureListener(val target: Any, val mode: Int) : GestureDetector.SimpleOnGestureListener() {

    /**
     * Only mode 1 acts on a fling, replacing any running fling on the ZoomableImageView with a new
     * one; mode 5 reports the fling as consumed without acting, and the other modes return the
     * default result.
     */
    override fun onFling(e1: MotionEvent, e2: MotionEvent, vX: Float, vY: Float): Boolean {
        when (mode) {
            0 -> {
                return super.onFling(e1, e2, vX, vY)
            }
            1 -> {
                val zoomableImageView = target as ZoomableImageView
                // A fling already in progress is stopped first: its view goes back to
                // ScaleState.NONE and its scroller is forced to finish, so two flings never
                // animate the view at once.
                zoomableImageView.flingAnimation?.let { animation ->
                    if (animation.scroller != null) {
                        ZoomableImageView.setState(animation.zoomableView, ScaleState.NONE)
                        animation.scroller.forceFinished(true)
                    }
                }
                // Velocities are truncated to whole pixels per second. The new animation is stored
                // on the view before it is posted, so the next fling can find it and cancel it.
                zoomableImageView.flingAnimation = FlingAnimation(zoomableImageView, vX.toInt(), vY.toInt()).also { animation ->
                    zoomableImageView.flingAnimation = animation
                    zoomableImageView.postOnAnimation(animation)
                }
                return super.onFling(e1, e2, vX, vY)
            }
            2 -> {
                return super.onFling(e1, e2, vX, vY)
            }
            3 -> {
                return super.onFling(e1, e2, vX, vY)
            }
            4 -> {
                return super.onFling(e1, e2, vX, vY)
            }
            5 -> {
                return true
            }
            else -> {
                return super.onFling(e1, e2, vX, vY)
            }
        }
    }

    /**
     * Double tap edits text in modes 0 and 2 and toggles zoom in mode 1. The fallback restores the
     * crop matrix.
     */
    override fun onDoubleTap(e: MotionEvent): Boolean {
        when (mode) {
            0 -> {
                val textSelection = (target as TouchHandler).textSelection
                // Nothing happens without a current text selection and editor callbacks. Otherwise
                // the selected TextView's text opens the text input dialog, and the selection's
                // secondary view is passed to TextEditDialogHandler.
                textSelection?.let { selection ->
                    val textView = selection.extra as TextView
                    val text = textView.text.toString()
                    val callbacks = (selection.source as ImageHistoryStatus).imageEditorCallbacks
                    callbacks?.let { cbs ->
                        val selectedView = selection.secondary as View
                        cbs.activity.let { activity ->
                            ImageEditorNavigator.showTextInputDialog(activity, text, activity.isNetworkPrint, TextEditDialogHandler(activity, selectedView, 0))
                        }
                    }
                }
                return super.onDoubleTap(e)
            }
            1 -> {
                val zoomableImageView = target as ZoomableImageView
                var consumed = true
                var finalValue = zoomableImageView.currentZoom
                // Zoom toggles only when no scale gesture is active, and it centres on the tap
                // point. Any zoom other than exactly normalZoom snaps back to normal. With
                // normalZoom 1.0 and doubleTapZoom 3.0, a tap at 1.0 goes to 3.0, and a tap at 2.2
                // or 3.0 returns to 1.0.
                if (zoomableImageView.state == ScaleState.NONE) {
                    consumed = true
                    if (finalValue == zoomableImageView.normalZoom) {
                        finalValue = zoomableImageView.doubleTapZoom
                    } else {
                        finalValue = zoomableImageView.normalZoom
                    }
                    val animation = ZoomAnimation(zoomableImageView, finalValue, e.x, e.y, false)
                    (target as ZoomableImageView).postOnAnimation(animation)
                } else {
                    // While another scale state is active, the tap is left unconsumed so other
                    // handling can see it.
                    consumed = false
                }
                return consumed
            }
            2 -> {
                val overlayItemLayout = (target as ItemHost).currentItem
                overlayItemLayout?.let { item ->
                    val manager = item.manager as TextOverlayManager
                    val tag = manager.activeView?.findViewById<FrameLayout>(R.id.frame_richtext)
                    // The edit callback fires only when the item's container is the rich-text
                    // frame inside the manager's active view. Double taps on other items only
                    // return the default result.
                    if (item.container == tag) {
                        val textView = item.textView as TextView
                        val text = textView.text.toString()
                        manager.callback?.let { callback ->
                            callback.onTextEdited(item.view as View, text)
                        }
                    }
                }
                return super.onDoubleTap(e)
            }
            3 -> {
                // Mode 3 only casts the target, which throws if it is not an AppCallbacks, and
                // then consumes the tap.
                target as AppCallbacks
                return true
            }
            4 -> {
                val printSelectDialog = (target as TouchGestureHandler).uiHandler
                return super.onDoubleTap(e)
            }
            5 -> {
                return true
            }
            else -> {
                // Any other mode treats the target as a CustomCropView. The current matrix is
                // overwritten with tempMatrix and then set as the inner crop view's image matrix.
                val resizeableView = target as CustomCropView
                resizeableView.currentMatrix.set(resizeableView.tempMatrix)
                CustomCropView.getCropView(resizeableView).imageMatrix = resizeableView.currentMatrix
                return super.onDoubleTap(e)
            }
        }
    }

    /**
     * Only mode 5 does its own hit test, which chooses the handle that the following onScroll
     * calls will drag; other modes use the default.
     */
    override fun onDown(e: MotionEvent): Boolean {
        when (mode) {
            5 -> {
                val view = target as CropView
                view.activeHandle = null
                // Handles are picked only for single-finger downs. With more pointers activeHandle
                // stays null, so a following scroll moves the whole rectangle.
                if (e.pointerCount == 1) {
                    val x = e.x.toInt()
                    val y = e.y.toInt()
                    for (cornerHandle in view.handles) {
                        // The hit box is a square of side 3 × zoom centred on the handle. For
                        // centre (100, 200) and zoom 20 it spans 70..130 horizontally and 170..230
                        // vertically. The first matching handle in list order wins.
                        val width = cornerHandle.center.x.toDouble() - (cornerHandle.zoom * 1.5)
                        val height = cornerHandle.center.y.toDouble() - (cornerHandle.zoom * 1.5)
                        val rect = Rect(width.toInt(), height.toInt(), (width + (cornerHandle.zoom * 3)).toInt(), (height + (cornerHandle.zoom * 3)).toInt())
                        if (rect.contains(x, y)) {
                            view.activeHandle = cornerHandle
                            return true
                        }
                    }
                }
                // Returns true whether or not a handle was hit, so the down is reported as handled
                // either way.
                return true
            }
            else -> {
                return super.onDown(e)
            }
        }
    }

    /**
     * Mode 1 turns the press into a long click on the image view. Mode 2 sends the current item's
     * text colour and text to the overlay manager's callback. The other modes only run the
     * default.
     */
    override fun onLongPress(e: MotionEvent) {
        when (mode) {
            0 -> {
                super.onLongPress(e)
                val textSelection = (target as TouchHandler).textSelection
                textSelection?.let { selection ->
                    val textView = selection.extra as TextView
                    val text = textView.text.toString()
                    textView.currentTextColor
                    if ((selection.source as ImageHistoryStatus).imageEditorCallbacks != null) {
                        selection.secondary as View
                    }
                }
                return
            }
            1 -> {
                (target as ZoomableImageView).performLongClick()
                return
            }
            2 -> {
                super.onLongPress(e)
                val overlayItemLayout = (target as ItemHost).currentItem
                // Mode 2 does nothing without a current item or a manager callback.
                overlayItemLayout?.let { item ->
                    val textView = item.textView as TextView
                    val text = textView.text.toString()
                    val currentTextColor = textView.currentTextColor
                    val manager = item.manager as TextOverlayManager
                    manager.callback?.let { callback ->
                        callback.onValueChanged(item.view as View, currentTextColor, text)
                    }
                }
                return
            }
            4 -> {
                super.onLongPress(e)
                val printSelectDialog = (target as TouchGestureHandler).uiHandler
                return
            }
            else -> {
                super.onLongPress(e)
                return
            }
        }
    }

    /**
     * Mode 5 moves crop handles and consumes every scroll; other modes use the default.
     */
    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distX: Float, distY: Float): Boolean {
        when (mode) {
            5 -> {
                // distX and distY are the last position minus the current one, so negating them
                // gives the finger's movement. Truncation happens before negation, so distX 5.7
                // gives deltaX -5.
                val deltaX = -distX.toInt()
                val deltaY = -distY.toInt()
                val resizeableView = target as CropView
                val activeHandle = resizeableView.activeHandle
                val currentHandles = resizeableView.handles
                if (activeHandle != null) {
                    var newX = e2.x.toInt()
                    var newY = e2.y.toInt()
                    // handleRadius is the index of the dragged corner. The branches show the
                    // layout: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left. Each corner
                    // is kept at least minWidth from its horizontal neighbour and minHeight from
                    // its vertical neighbour.
                    val handleRadius = activeHandle.handleRadius
                    if (handleRadius != 0) {
                        if (handleRadius != 1) {
                            if (handleRadius != 2) {
                                if (handleRadius == 3) {
                                    val leftHandle = currentHandles[2]
                                    if (leftHandle.center.x - newX < resizeableView.minWidth) {
                                        newX = leftHandle.center.x - resizeableView.minWidth
                                    }
                                    val topHandle = currentHandles[0]
                                    if (newY - topHandle.center.y < resizeableView.minHeight) {
                                        newY = topHandle.center.y + resizeableView.minHeight
                                    }
                                }
                            } else {
                                // Bottom-right must stay right of bottom-left and below top-right.
                                // With handle 3 at x 100 and minWidth 50, a finger at x 120 is
                                // pushed to x 150.
                                val leftHandle = currentHandles[3]
                                if (newX - leftHandle.center.x < resizeableView.minWidth) {
                                    newX = leftHandle.center.x + resizeableView.minWidth
                                }
                                val topHandle = currentHandles[1]
                                if (newY - topHandle.center.y < resizeableView.minHeight) {
                                    newY = topHandle.center.y + resizeableView.minHeight
                                }
                            }
                        } else {
                            val leftHandle = currentHandles[0]
                            if (newX - leftHandle.center.x < resizeableView.minWidth) {
                                newX = leftHandle.center.x + resizeableView.minWidth
                            }
                            val topHandle = currentHandles[2]
                            if (topHandle.center.y - newY < resizeableView.minHeight) {
                                newY = topHandle.center.y - resizeableView.minHeight
                            }
                        }
                    } else {
                        val leftHandle = currentHandles[1]
                        if (leftHandle.center.x - newX < resizeableView.minWidth) {
                            newX = leftHandle.center.x - resizeableView.minWidth
                        }
                        val topHandle = currentHandles[3]
                        if (topHandle.center.y - newY < resizeableView.minHeight) {
                            newY = topHandle.center.y - resizeableView.minHeight
                        }
                    }
                    // After the minimum-size limits, the point is clamped to 0..width and
                    // 0..height of the view, one axis at a time.
                    if (newX < 0) {
                        newX = 0
                    } else if (newX > resizeableView.width) {
                        newX = resizeableView.width
                    }
                    currentHandles[handleRadius].center.x = newX
                    if (newY < 0) {
                        newY = 0
                    } else if (newY > resizeableView.height) {
                        newY = resizeableView.height
                    }
                    currentHandles[handleRadius].center.y = newY
                    // Keep the neighbouring corners aligned with the moved one
                    if (handleRadius == 0 || handleRadius == 2) {
                        // Moving 0 or 2 rebuilds 1 and 3 from them, and moving 1 or 3 rebuilds 0
                        // and 2, so the four points stay an axis-aligned rectangle.
                        currentHandles[3].center.x = currentHandles[0].center.x
                        currentHandles[1].center.x = currentHandles[2].center.x
                        currentHandles[1].center.y = currentHandles[0].center.y
                        currentHandles[3].center.y = currentHandles[2].center.y
                    } else {
                        currentHandles[0].center.x = currentHandles[3].center.x
                        currentHandles[2].center.x = currentHandles[1].center.x
                        currentHandles[0].center.y = currentHandles[1].center.y
                        currentHandles[2].center.y = currentHandles[3].center.y
                    }
                } else {
                    // Without an active handle, the whole rectangle is translated. Each axis moves
                    // only if the top-left stays at or above 0 and the top-right (x) or
                    // bottom-right (y) stays within croppableRect. Otherwise that axis stays put
                    // for this event.
                    if (currentHandles[0].center.x + deltaX >= 0) {
                        if (currentHandles[1].center.x + deltaX <= resizeableView.croppableRect.right) {
                            currentHandles[0].center.x += deltaX
                            currentHandles[1].center.x += deltaX
                            currentHandles[2].center.x += deltaX
                            currentHandles[3].center.x += deltaX
                        }
                    }
                    if (currentHandles[0].center.y + deltaY >= 0) {
                        if (currentHandles[2].center.y + deltaY <= resizeableView.croppableRect.bottom) {
                            currentHandles[0].center.y += deltaY
                            currentHandles[1].center.y += deltaY
                            currentHandles[2].center.y += deltaY
                            currentHandles[3].center.y += deltaY
                        }
                    }
                }
                // The crop callback hears about every step, whether a corner drag or a
                // translation, before the view is redrawn.
                resizeableView.cropViewCallback?.let { callback ->
                    callback.onCropChanged()
                }
                resizeableView.invalidate()
                return true
            }
            else -> {
                return super.onScroll(e1, e2, distX, distY)
            }
        }
    }

    /**
     * Mode 1 turns a confirmed single tap into a click on the image view and returns the click's
     * result.
     */
    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        when (mode) {
            1 -> {
                return (target as ZoomableImageView).performClick()
            }
            else -> {
                return super.onSingleTapConfirmed(e)
            }
        }
    }

    /**
     * Mode 0 consumes the tap. Mode 2 tells the overlay callback that the current item's view is
     * deselected. Mode 4 passes the handler's payload as the selected IconItem to the
     * IconLayoutManager's sizeListener. Each mode acts only when its holders are non-null.
     */
    override fun onSingleTapUp(e: MotionEvent): Boolean {
        when (mode) {
            0 -> {
                val textSelection = (target as TouchHandler).textSelection
                textSelection?.let { selection ->
                    if ((selection.source as ImageHistoryStatus).imageEditorCallbacks != null) {
                        selection.secondary as View
                    }
                }
                return true
            }
            2 -> {
                val overlayItemLayout = (target as ItemHost).currentItem
                overlayItemLayout?.let { item ->
                    (item.manager as TextOverlayManager).callback?.let { callback ->
                        callback.onViewDeselected(item.view as View)
                    }
                }
                return true
            }
            4 -> {
                val dispatcher = (target as TouchGestureHandler).uiHandler
                dispatcher?.let {
                    (it.target as IconLayoutManager).sizeListener.onIconSelected(it.payload as IconItem)
                }
                return true
            }
            else -> {
                return super.onSingleTapUp(e)
            }
        }
    }
}
