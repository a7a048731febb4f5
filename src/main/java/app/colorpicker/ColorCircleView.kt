/*
 * Draws a stroked ring in the middle of this view, parsing its color from the picker's
 * selectedColor string on each draw, so the picker only has to invalidate this view after the
 * color changes.
 */
package app.colorpicker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v4.media.a_2
import android.view.View

class ColorCircleView(private val m_Colorpicker: ColorPickerLayout, context: Context) : View(context, null, 0) {

    val paint = Paint()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.apply {
            paint.apply {
                try {
                    reset()
                    isAntiAlias = true
                    isFilterBitmap = true
                    isDither = true
                    strokeWidth = a_2.j(3f).toFloat()
                    // Color.parseColor throws on a malformed string; the catch below then skips
                    // the ring for this frame.
                    color = Color.parseColor(m_Colorpicker.selectedColor)
                    style = Paint.Style.STROKE

                    canvas.drawCircle((this@ColorCircleView.width / 2.0f), (this@ColorCircleView.height / 2.0f), a_2.j(32.0f).toFloat(), this)

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

}
