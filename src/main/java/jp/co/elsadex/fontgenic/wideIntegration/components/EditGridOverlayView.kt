/*
 * Draws a 3×3 guide grid over its bounds, choosing one of two layouts by whether an area of height
 * × ratio fits inside the width. The ratio is 1 when useSquareRatio is set and 4/3 otherwise. If
 * that area is narrower than the view, the grid is centered horizontally and the side margins are
 * filled with overlayColor. Otherwise the grid spans the full width and sits below a top margin.
 * Colors and flags are read once in init.
 */
package jp.co.elsadex.fontgenic.wideIntegration.components

import jp.co.elsadex.fontgenic.wideIntegration.R
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Paint.Style
import android.util.AttributeSet
import android.view.View

class EditGridOverlayView(context: Context, attrs: AttributeSet?) :
    View(context, attrs, DEFAULT_VALUE) {
    /**
     * One Paint reused on every draw; onDraw sets its style and color again each time, because the
     * fill step leaves it in fill mode.
     */
    private val gridPaint: Paint = Paint()
    private val gridColor: Int
    private val overlayColor: Int
    private val ignoreMargins: Boolean
    private val useSquareRatio: Boolean

    override fun onDraw(canvas: Canvas?) {
        gridPaint.style = Style.STROKE
        gridPaint.strokeWidth = 2f
        gridPaint.color = gridColor
        gridPaint.isAntiAlias = true
        val w = measuredWidth.toFloat()
        val h = measuredHeight.toFloat()
        // Example with ratio 4/3, w=1080, h=600: overlayAreaWidth is 800, which is less than 1080,
        // so the first branch runs.
        val ratio: Float = if ((useSquareRatio)) (1f) else (4f / 3f)
        val overlayAreaWidth = h * ratio
        val overlayAreaHeight = w * ratio

        if (overlayAreaWidth < w) {
            // Continuing the example, marginLeft is 140, the vertical lines fall at x≈406.7 and
            // 673.3, the horizontal lines fall at y=200 and 400 from x=140 to 940, and the
            // rectangles cover 0–140 and 940–1080.
            val marginLeft = (w - overlayAreaWidth) / 2

            val overlayPartWidth = overlayAreaWidth / 3
            val overlayPartHeight = h / 3

            canvas?.drawLine(
                marginLeft + overlayPartWidth,
                0f,
                marginLeft + overlayPartWidth,
                h,
                gridPaint
            )
            canvas?.drawLine(
                marginLeft + overlayPartWidth * 2,
                0f,
                marginLeft + overlayPartWidth * 2,
                h,
                gridPaint
            )

            canvas?.drawLine(
                marginLeft + 0f,
                overlayPartHeight,
                w - marginLeft,
                overlayPartHeight,
                gridPaint
            )
            canvas?.drawLine(
                marginLeft + 0f,
                overlayPartHeight * 2,
                w - marginLeft,
                overlayPartHeight * 2,
                gridPaint
            )

            gridPaint.style = Style.FILL
            gridPaint.color = overlayColor

            //Left margin
            canvas?.drawRect(0f, 0f, marginLeft, h, gridPaint)

            //Right margin
            canvas?.drawRect(overlayAreaWidth + marginLeft, 0f, w, h, gridPaint)
        } else {
            // Example with ratio 4/3, w=600, h=1000: overlayAreaHeight is 800 and the margins are
            // 100 and 150, so the horizontal lines fall at y≈366.7 and 633.3 and the vertical
            // lines fall at x=200 and 400 from y=100 to 850.
            val marginTop: Float = if ((ignoreMargins)) 0f else (h * 0.1).toFloat()
            val marginBottom: Float = if ((ignoreMargins)) 0f else (h * 0.15).toFloat()

            val overlayPartWidth = w / 3
            val overlayPartHeight = overlayAreaHeight / 3

            canvas?.drawLine(
                0f,
                marginTop + overlayPartHeight,
                w,
                marginTop + overlayPartHeight,
                gridPaint
            )
            canvas?.drawLine(
                0f,
                marginTop + overlayPartHeight * 2,
                w,
                marginTop + overlayPartHeight * 2,
                gridPaint
            )

            canvas?.drawLine(
                overlayPartWidth,
                marginTop + 0f,
                overlayPartWidth,
                h - marginBottom,
                gridPaint
            )
            canvas?.drawLine(
                overlayPartWidth * 2,
                marginTop + 0f,
                overlayPartWidth * 2,
                h - marginBottom,
                gridPaint
            )

            gridPaint.style = Style.FILL
            gridPaint.color = overlayColor
        }

        super.onDraw(canvas)
    }

    companion object {
        private val DEFAULT_VALUE: Int = 0
    }

    init {
        val res = getResources()
        val dm = res.displayMetrics
        val density = dm.density
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.EditGridOverlayView, DEFAULT_VALUE, 0)
        // When an attribute is missing, the colors fall back to dark gray and the flags to false;
        // recycle runs in finally even if a read throws.
        try {
            gridColor = a.getColor(DEFAULT_VALUE, Color.DKGRAY)
            overlayColor = a.getColor(2, Color.DKGRAY)
            ignoreMargins = a.getBoolean(3, false)
            useSquareRatio = a.getBoolean(1, false)
        } finally {
            a.recycle()
        }
    }
}
