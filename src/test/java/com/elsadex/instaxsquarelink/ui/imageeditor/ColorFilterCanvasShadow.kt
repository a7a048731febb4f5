package com.elsadex.instaxsquarelink.ui.imageeditor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLegacyCanvas
import org.robolectric.util.ReflectionHelpers

/**
 * Robolectric's legacy Canvas copies the pixels of a bitmap drawn at a point but leaves out the
 * paint's colour matrix, which Android applies. The editor's filters and corrections reach the
 * print image through such draws; with this a test sees them as a device prints them.
 */
@Implements(Canvas::class)
class ColorFilterCanvasShadow : ShadowLegacyCanvas() {
    @Implementation
    override fun drawBitmap(bitmap: Bitmap, left: Float, top: Float, paint: Paint?) {
        super.drawBitmap(bitmap, left, top, paint)
        val filter = paint?.colorFilter as? ColorMatrixColorFilter ?: return
        val m = ColorMatrix().also { filter.getColorMatrix(it) }.array
        val target = ReflectionHelpers.getField<Bitmap?>(this, "targetBitmap") ?: return
        val x = left.toInt()
        val y = top.toInt()
        val w = minOf(bitmap.width, target.width - x)
        val h = minOf(bitmap.height, target.height - y)
        if (w <= 0 || h <= 0) return
        val pixels = IntArray(w * h)
        target.getPixels(pixels, 0, w, x, y, w, h)
        for (i in pixels.indices) {
            val c = floatArrayOf(Color.red(pixels[i]).toFloat(), Color.green(pixels[i]).toFloat(),
                Color.blue(pixels[i]).toFloat(), Color.alpha(pixels[i]).toFloat())
            val out = IntArray(4) { row ->
                (m[row * 5] * c[0] + m[row * 5 + 1] * c[1] + m[row * 5 + 2] * c[2] + m[row * 5 + 3] * c[3] + m[row * 5 + 4])
                    .toInt().coerceIn(0, 255)
            }
            pixels[i] = Color.argb(out[3], out[0], out[1], out[2])
        }
        target.setPixels(pixels, 0, w, x, y, w, h)
    }
}
