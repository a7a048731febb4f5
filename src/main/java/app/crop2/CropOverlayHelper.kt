package app.crop2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import jp.co.elsadex.fontgenic.views.CropView

/**
 * One corner handle of a [CropView]. [handleRadius] is the corner's index (0 top-left, 1
 * top-right, 2 bottom-right, 3 bottom-left), [zoom] the handle's radius in pixels and [center] the
 * corner point itself, shared with the view's corners array.
 */
class CropOverlayHelper(
    @JvmField val cropView: CropView,
    @JvmField val handleRadius: Int,
    @JvmField val zoom: Float,
    @JvmField val center: Point
) {
    /** Inner fill of a circle handle; onDraw gives it the frame's colour. */
    @JvmField
    val fillPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
    }

    /** Outline of a circle handle. */
    @JvmField
    val strokePaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = zoom / 4f
        color = cropView.borderPaint.color
    }

    /** Icon drawn on the resize handle: the fg_crop_trim_handle art, or a plain disc without it. */
    @JvmField
    val trimIcon: Bitmap = cropView.resources
        .getIdentifier("fg_crop_trim_handle", "drawable", cropView.context.packageName)
        .takeIf { it != 0 }
        ?.let { BitmapFactory.decodeResource(cropView.resources, it) }
        ?: disc()

    private fun disc(): Bitmap {
        val size = (zoom * 4).toInt().coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = cropView.borderPaint.color }
        Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint)
        return bitmap
    }
}
