/*
 * Turns a one-finger drag on an icon's infoControls into a square resize of the selected icon's
 * frame. Gesture state (mode, start point, pointer id) lives on the shared IconLayoutManager. This
 * listener also reads the manager's size limits and padding and reports each accepted resize to
 * its sizeListener. A second pointer more than 10px from the first switches to ZOOM, which stops
 * resizing here.
 */
package app.overlay

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.util.MathUtils as MathUtil

class DragTouchListener(val manager: IconLayoutManager) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // With nothing selected the event is still consumed, so no other listener handles it.
        val selectedItem = manager.selectedItem ?: return true

        when (event.getAction() and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                manager.touchMode = GestureMode.DRAG
                manager.touchStartX = event.getX()
                manager.touchStartY = event.getY()
                // Only the pointer id is kept; MOVE looks up its index again, because indices can
                // change as fingers go down and up.
                manager.activePointerId = event.getPointerId(0)
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                // judge whether it is zooming or not
                val x = event.getX(0) - event.getX(1)
                val y = event.getY(0) - event.getY(1)
                val distance = Math.sqrt((y * y + x * x).toDouble()).toFloat()
                // Example: pointers at (0,0) and (6,8) are exactly 10 apart, which is not more
                // than 10, so the mode stays DRAG.
                if (distance > 10f) {
                    manager.touchMode = GestureMode.ZOOM
                }
            }

            MotionEvent.ACTION_POINTER_UP,
            MotionEvent.ACTION_UP -> {
                // Lifting any finger ends the gesture, so MOVE does nothing until the next
                // ACTION_DOWN sets DRAG again.
                manager.touchMode = GestureMode.NONE
            }

            MotionEvent.ACTION_MOVE -> {
                val frame = selectedItem.view.findViewById<FrameLayout>(2131362553)
                if (manager.touchMode === GestureMode.DRAG && frame != null) {
                    val pointerIndex = event.findPointerIndex(manager.activePointerId)
                    val currentX = event.getX(pointerIndex)
                    val currentY = event.getY(pointerIndex)
                    var offsetX = MathUtil.roundToInt(currentX - manager.touchStartX)
                    var offsetY = MathUtil.roundToInt(currentY - manager.touchStartY)
                    // The larger offset is used on both axes to keep the frame square: dx 12 and
                    // dy 5 give 12 on each.
                    if (offsetX > offsetY) offsetY = offsetX
                    else if (offsetY > offsetX) offsetX = offsetY

                    // Half of the growth is added to the position, so a 12px increase moves X and
                    // Y by 6.
                    val newX = offsetX.toFloat() / 2f + frame.getX()
                    val newY = offsetY.toFloat() / 2f + frame.getY()
                    val newHeight = frame.getMeasuredHeight() + offsetY
                    val newWidth = frame.getMeasuredWidth() + offsetX

                    val parent = frame.getParent() as ViewGroup
                    val verticalDirection = parent.getMeasuredWidth().toFloat() / 2f
                    val horizontalDirection = parent.getMeasuredHeight().toFloat() / 2f

                    val sizeListener = manager.sizeListener
                    val padding = manager.padding
                    // The smaller side decides. It must stay within minSizePx+padding and
                    // maxSizePx+padding, and the frame is then set square to it. Growth within
                    // those limits passes, but shrinking only passes while the translation on that
                    // axis is under half the parent's size.
                    if (newHeight < newWidth) {
                        if (newHeight <= IconLayoutManager.maxSizePx + padding &&
                            IconLayoutManager.minSizePx + padding <= newHeight
                        ) {
                            if (Math.abs(frame.getTranslationY()) < horizontalDirection || newHeight > frame.getMeasuredHeight()
                            ) {
                                frame.layoutParams.height = newHeight
                                frame.layoutParams.width = newHeight
                                frame.setY(newY)
                                frame.setX(newX)
                                sizeListener.onSizeChanged(frame)
                            }
                        }
                    } else if (newWidth <= IconLayoutManager.maxSizePx + padding &&
                            IconLayoutManager.minSizePx + padding <= newWidth
                        ) {
                        if (Math.abs(frame.getTranslationX()) < verticalDirection || newWidth > frame.getMeasuredWidth()
                        ) {
                            frame.layoutParams.height = newWidth
                            frame.layoutParams.width = newWidth
                            frame.setY(newY)
                            frame.setX(newX)
                            sizeListener.onSizeChanged(frame)
                        }
                    }

                    // Moving the pivot to the new centre would shift a rotated or scaled frame.
                    // The top-left corner is therefore mapped before and after, and that shift is
                    // subtracted from the translation so the frame stays where it was drawn.
                    val cx = frame.layoutParams.width / 2f
                    val cy = frame.layoutParams.height / 2f
                    val src = floatArrayOf(0f, 0f)
                    frame.getMatrix().mapPoints(src)
                    frame.setPivotX(cx)
                    frame.setPivotY(cy)
                    val dst = floatArrayOf(0f, 0f)
                    frame.getMatrix().mapPoints(dst)
                    val offX = dst[0] - src[0]
                    val offY = dst[1] - src[1]
                    frame.setTranslationX(frame.getTranslationX() - offX)
                    frame.setTranslationY(frame.getTranslationY() - offY)
                    frame.requestLayout()
                }
            }
        }
        return true
    }
}
