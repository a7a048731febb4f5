/*
 * Measures a TextureView to the largest box of the ratioWidth:ratioHeight shape that fits in the
 * size the parent offers; while either value is zero it takes the offered size unchanged.
 */
package jp.co.elsadex.fontgenic.views

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView

/**
 * A [TextureView] that can be adjusted to a specified aspect ratio.
 */
class AutoFitTextureView(context: Context, attrs: AttributeSet?) : TextureView(context, attrs, 0) {

    var ratioWidth = 0

    var ratioHeight = 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        if (ratioWidth == 0 || ratioHeight == 0) {
            setMeasuredDimension(width, height)
        } else {
            // Example: 1080x1920 offered at 3:4 gives 1080 < 1920*3/4 = 1440, so the view measures
            // 1080 by 1080*4/3 = 1440.
            if (width < height * ratioWidth / ratioHeight) {
                setMeasuredDimension(width, width * ratioHeight / ratioWidth)
            } else {
                setMeasuredDimension(height * ratioWidth / ratioHeight, height)
            }
        }
    }
}
