/*
 * Draws freehand strokes from touch input and can erase them. Each finished stroke is kept in
 * paths together with the Paint that was current when the finger lifted, and the stroke still in
 * progress is drawn last, on top of them. The color and alpha setters, setBrushSize and setErase
 * each rebuild the paint. When a DrawListener is set, it is cast to a CameraCallbackHolder whose
 * target is a DoodlePenController, and every touch is copied into that controller's
 * mirrorDrawingView.
 */
package com.elsadex.instaxsquarelink.ui.customviews

import app.crop.DrawListener
import app.crop.PaintModel
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity

import compat.ColorCompat

import app.databinding.ArEditBinding

import app.camera.CameraCallbackHolder

import app.ar.editors.DoodlePenController

class TouchDrawingView @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet?
) : View(context, attrs) {
    private var erase: Boolean = false
    /**
     * Scales the stroke width that callers use to pixels: a size of 24 becomes 24 × 2.65 = 63.6.
     */
    private val brushScale = 2.65f
    private var brushSize = 24f * brushScale
    private val eraseSize = 24f * brushScale
    /**
     * Holds finished strokes in the order they were drawn. updatePaint assigns a new Paint instead
     * of changing the old one, so a Paint already passed to a PaintModel is not changed by later
     * setter calls.
     */
    val paths = ArrayList<PaintModel>()
    private var currentPath = Path()
    private var paint = Paint()

    var color: Int = Color.RED
        set(color) {
            field = color
            updatePaint()
            invalidate()
        }

    var alphaValue = 255
        set(alpha) {
            field = alpha
            updatePaint()
            invalidate()
        }

    var callBack: DrawListener? = null

    var canDraw = true

    init {
        setWillNotDraw(false)
        // A software layer gives this view its own buffer, so the CLEAR transfer mode from
        // setErase removes earlier strokes inside that buffer.
        setLayerType(LAYER_TYPE_SOFTWARE, paint)

        currentPath = Path()
        Paint(Paint.DITHER_FLAG)

        updatePaint()
    }

    fun updatePaint() {
        paint = Paint()
        paint.apply {
            isDither = true
            color = this@TouchDrawingView.color
            alpha = alphaValue
            isAntiAlias = true
            strokeWidth = brushSize
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
        }
    }

    /**
     * Reverses the scaling: a width of 63.6 returns 24, and the fraction is cut off.
     */
    fun getBrushSize(): Int {
        return (brushSize / brushScale).toInt()
    }

    /**
     * Stored strokes are painted in insertion order, with the live path after them so it stays on
     * top.
     */
    override fun onDraw(canvas: Canvas) {
        for (paintModel in paths) {
            canvas.drawPath(paintModel.path, paintModel.paint)
        }
        canvas.drawPath(currentPath, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // This fails with ClassCastException if the listener is not a CameraCallbackHolder whose
        // target is a DoodlePenController. When the seek bar has moved, it clears canDraw on the
        // controller's drawingView; if that is this view, the check below skips drawing for this
        // touch.
        callBack?.let { touchEvent ->
            val controller = (touchEvent as CameraCallbackHolder).target as DoodlePenController
            val seekBarMoved = ArEditScreenActivity.isSeekBarMoved(controller.activity)
            val binding: ArEditBinding = controller.binding
            if (seekBarMoved) {
                binding.drawingView.canDraw = false
            } else {
                binding.tickButton.setImageDrawable(
                    ColorCompat.getDrawable(controller.activity, R.drawable.ic_bottom_tick)
                )
            }
        }
        // When drawing is off, the event is still consumed (true) but nothing is recorded.
        if (canDraw) {
            val pointX = event.x
            val pointY = event.y

            // Replays the stroke on the mirrored drawing view while drawing is allowed there.
            callBack?.let { touchEvent ->
                val action = event.action
                val controller = (touchEvent as CameraCallbackHolder).target as DoodlePenController
                if (controller.binding.drawingView.canDraw) {
                    val mirrorView = controller.binding.mirrorDrawingView
                    // The mirror gets the same coordinates with no transform, and its finished
                    // stroke is stored with the mirror's own paint.
                    when (action) {
                        MotionEvent.ACTION_DOWN -> {
                            mirrorView.currentPath.moveTo(pointX, pointY)
                        }
                        MotionEvent.ACTION_UP -> {
                            mirrorView.currentPath.lineTo(pointX, pointY)
                            mirrorView.paths.add(PaintModel(mirrorView.currentPath, mirrorView.paint))
                            mirrorView.currentPath = Path()
                        }
                        MotionEvent.ACTION_MOVE -> {
                            mirrorView.currentPath.lineTo(pointX, pointY)
                        }
                    }
                }
            }

            // DOWN starts a new contour, MOVE extends it, and UP adds the last point and files the
            // stroke. Any other action, such as CANCEL, returns false without redrawing.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    currentPath.moveTo(pointX, pointY)
                }
                MotionEvent.ACTION_UP -> {
                    currentPath.lineTo(pointX, pointY)
                    PaintModel(currentPath, paint).also { paintModel -> paths.add(paintModel) }
                    // A new Path is required here; otherwise the next stroke would be appended to
                    // the one just stored.
                    currentPath = Path()
                }
                MotionEvent.ACTION_MOVE -> {
                    currentPath.lineTo(pointX, pointY)
                }
                else -> return false
            }
            invalidate()
        }
        return true
    }

    /**
     * Ignored while erasing, so the eraser width stays fixed. For example, 10 gives a width of
     * 26.5.
     */
    fun setBrushSize(newSize: Float) {
        if (!erase) {
            brushSize = newSize * brushScale
            updatePaint()
        }
    }

    /**
     * Starts from a freshly built paint. Erasing uses the fixed width of 63.6 and the CLEAR mode;
     * turning it off restores brushSize with no transfer mode.
     */
    fun setErase(value: Boolean) {
        erase = value
        updatePaint()
        if (erase) {
            paint.apply {
                strokeWidth = eraseSize
                style = Paint.Style.STROKE
                xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            }
        } else {
            paint.apply {
                strokeWidth = brushSize
                xfermode = null
            }
        }
    }

    fun setOnDrawListener(callBack: DrawListener) {
        this.callBack = callBack
    }
}
