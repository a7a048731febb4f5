package com.dordato.text_editor.texteditor.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Draws the centre guidelines shown while a text box is dragged: vertical and horizontal lines
 * through the middle of the view, each only while enabled.
 */
class GuidelineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var showVerticalLines: Boolean = false
        set(value) {
            field = value
            invalidate()
        }
    var showHorizontalLines: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.MAGENTA
        strokeWidth = 2f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (showVerticalLines) canvas.drawLine(width / 2f, 0f, width / 2f, height.toFloat(), paint)
        if (showHorizontalLines) canvas.drawLine(0f, height / 2f, width.toFloat(), height / 2f, paint)
    }
}
