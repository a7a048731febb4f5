package com.dordato.texteditor.texteditor.components

import android.content.Context
import android.graphics.PointF
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view whose text size follows its box: adjustTextSize picks the largest size between the
 * limits at which the text still fits the view's width and height.
 */
class AutoResizeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private val density = context.resources.displayMetrics.scaledDensity

    /** The limits a resize starts from. */
    val minimumDefaultTextSize: Float = 8f * density
    val maximumDefaultTextSize: Float = 200f * density

    /** The limits adjustTextSize keeps to; a resize by hand may pin both to the current size. */
    var minTextSize: Float = minimumDefaultTextSize
    var maximumTextSize: Float = maximumDefaultTextSize

    val spacingAdd: Float get() = lineSpacingExtra
    val spacingMult: Float get() = lineSpacingMultiplier

    /** Paint used to measure the text when the box is resized by hand. */
    var textPaint: TextPaint = paint

    /** The text box's reference layout (size, rotation, position) that a reset returns to. */
    var originalLayoutWidth = 0
    var originalLayoutHeight = 0
    var defaultRotation = 0f
    val originalLayoutPosition = PointF()

    /** Fits the text to the current box; does nothing before the view has a size. */
    fun adjustTextSize() {
        val width = width - paddingLeft - paddingRight
        val height = height - paddingTop - paddingBottom
        if (width <= 0 || height <= 0) return
        var low = minTextSize
        var high = maximumTextSize
        while (high - low > 0.5f) {
            val mid = (low + high) / 2
            if (fits(mid, width, height)) low = mid else high = mid
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, low)
    }

    /** Back to the default limits, e.g. after the box was resized. */
    fun resetTextSizeLimits() {
        minTextSize = minimumDefaultTextSize
        maximumTextSize = maximumDefaultTextSize
    }

    private fun fits(size: Float, width: Int, height: Int): Boolean {
        val paint = paint
        val previous = paint.textSize
        paint.textSize = size
        val lines = text.toString().split('\n')
        val widest = lines.maxOfOrNull { paint.measureText(it) } ?: 0f
        val lineHeight = paint.fontSpacing
        paint.textSize = previous
        return widest <= width && lineHeight * lines.size <= height
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w != oldw || h != oldh) adjustTextSize()
    }
}
