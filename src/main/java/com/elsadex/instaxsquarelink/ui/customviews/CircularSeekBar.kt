package com.elsadex.instaxsquarelink.ui.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.crop.SeekBarCallbacks
import kotlin.math.atan2
import kotlin.math.min

/**
 * Seek bar drawn as a ring: the angle from the top, clockwise, gives progress 0..max.
 */
class CircularSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    var max: Int = 100
        set(value) {
            field = value
            if (current > value) setProgressInternal(value, false)
        }

    @get:JvmName("progressValue")
    @set:JvmName("progressValue")
    var progress: Int
        get() = current
        set(value) = setProgressInternal(value, false)

    fun getProgress(): Int = current

    fun setProgress(value: Int) = setProgressInternal(value, false)

    /** Receives the progress and touch events. */
    var changeListener: SeekBarCallbacks? = null

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 8f
        color = Color.LTGRAY
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 8f
        color = Color.WHITE
    }
    private val arc = RectF()

    fun setOnSeekBarChangeListener(listener: SeekBarCallbacks?) {
        changeListener = listener
    }

    private fun setProgressInternal(value: Int, fromUser: Boolean) {
        val clamped = value.coerceIn(0, max)
        if (clamped == current) return
        current = clamped
        changeListener?.onProgressChanged(this, clamped, fromUser)
        invalidate()
    }

    // A layout may start the bar elsewhere than 0 (android:progress).
    private var current = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.progress)).run {
        getInt(0, 0).also { recycle() }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val inset = trackPaint.strokeWidth
        val size = min(width, height).toFloat()
        arc.set(inset, inset, size - inset, size - inset)
        canvas.drawArc(arc, -90f, 360f, false, trackPaint)
        if (max > 0) canvas.drawArc(arc, -90f, 360f * current / max, false, progressPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                changeListener?.onStartTrackingTouch(this)
                updateFromTouch(event)
            }
            MotionEvent.ACTION_MOVE -> updateFromTouch(event)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                updateFromTouch(event)
                changeListener?.onStopTrackingTouch(this)
            }
        }
        return true
    }

    private fun updateFromTouch(event: MotionEvent) {
        val dx = event.x - width / 2f
        val dy = event.y - height / 2f
        var degrees = Math.toDegrees(atan2(dx.toDouble(), -dy.toDouble()))
        if (degrees < 0) degrees += 360.0
        setProgressInternal((degrees / 360.0 * max).toInt(), true)
    }
}
