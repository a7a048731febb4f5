/*
 * Takes a camera frame, builds a filtered copy of it, lays the unfiltered pixels from inside a
 * four-corner outline back on top, and shows the result in the frame view. filterMode selects
 * grayscale, a fixed colour matrix or no filter. Any other value draws bitmap over the frame
 * instead. The corners are in scene view pixels, and they are scaled to the frame's size together
 * with the mask.
 */
package app.selvatia

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.widget.ImageView
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArScannerActivity
import com.google.ar.sceneform.ArSceneView
import com.google.ar.sceneform.math.Vector3

class FrameBitmapProcessor(val filterMode: Int,
    val activity: ArScannerActivity,
    val bitmap: Bitmap,
    val corner1: Vector3,
    val corner2: Vector3,
    val corner3: Vector3,
    val corner4: Vector3) : (Bitmap) -> Unit {
    override fun invoke(frameBitmap: Bitmap) {
        val unsetTimerOption = ArScannerActivity.UNSET_TIMER_OPTION
        val processedBitmap: Bitmap =
            if (filterMode == 0) {
                val mutable = frameBitmap.copy(Bitmap.Config.ARGB_8888, true)

                val matrix = ColorMatrix().apply { setSaturation(0f) }
                val colorFilter = ColorMatrixColorFilter(matrix)

                val paint = Paint().apply { this.colorFilter = colorFilter }

                val result = Bitmap.createBitmap(mutable.width, mutable.height, Bitmap.Config.ARGB_8888)
                result.apply { Canvas(this).drawBitmap(mutable, 0f, 0f, paint) }
            } else if (filterMode == 1) {
                val mutable = frameBitmap.copy(Bitmap.Config.ARGB_8888, true)

                // Each output colour channel is a weighted sum of the input red, green and blue,
                // and the alpha row leaves alpha unchanged.
                val matrix = ColorMatrix().apply {
                    set(floatArrayOf(0.38f, 0.7f, 0.15f, 0f, 0f, 0.27f, 0.59f, 0.10f, 0f, 0f, 0.20f, 0.44f, 0.08f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f))
                }
                val colorFilter = ColorMatrixColorFilter(matrix)

                val paint = Paint().apply { this.colorFilter = colorFilter }

                val result = Bitmap.createBitmap(mutable.width, mutable.height, Bitmap.Config.ARGB_8888)
                result.apply { Canvas(this).drawBitmap(mutable, 0f, 0f, paint) }
            } else if (filterMode == 123) {
                frameBitmap
            } else {
                // The result takes bitmap's size, not the frame's. The frame is drawn at its own
                // size, bitmap is drawn over it at the origin, and the final scale below brings
                // the result back to the frame's size.
                Bitmap.createBitmap(
                    bitmap.width,
                    bitmap.height,
                    bitmap.config ?: Bitmap.Config.ARGB_8888
                ).apply {
                    val canvas = Canvas(this)
                    canvas.drawBitmap(frameBitmap, Matrix(), null)
                    canvas.drawBitmap(bitmap, 0f, 0f, null)
                }
            }


        // The unfiltered frame stays visible inside the outline given by the four corners.
        val scaledMask = Bitmap.createBitmap(
            (activity.binding.arSceneView as ArSceneView).width,
            (activity.binding.arSceneView as ArSceneView).height,
            Bitmap.Config.ARGB_8888
        ).apply {
            // Only the fill's alpha matters for DST_IN below, so any opaque colour gives the same
            // mask. The path is closed back to corner1.
            Canvas(this).drawPath(Path().apply {
                moveTo(corner1.x, corner1.y)
                lineTo(corner2.x, corner2.y)
                lineTo(corner3.x, corner3.y)
                lineTo(corner4.x, corner4.y)
                lineTo(corner1.x, corner1.y)
            }, Paint().apply {
                style = Paint.Style.FILL
                color = Color.RED
            })
        }
        // Maps scene view pixels to frame pixels: with a 1080×2340 view and a 540×1170 frame, a
        // corner at (540, 1170) lands at (270, 585).
        val scaledMask2 =
            Bitmap.createScaledBitmap(scaledMask, frameBitmap.width, frameBitmap.height, true)

        // DST_IN keeps the destination pixels, here the frame, only where the mask is opaque, and
        // leaves them transparent outside the outline.
        val maskPaint = Paint().apply {
            isAntiAlias = true
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        }
        val processedScaledMask = Bitmap.createBitmap(frameBitmap.width, frameBitmap.height, Bitmap.Config.ARGB_8888).apply {
            val maskCanvas = Canvas(this)
            maskCanvas.drawBitmap(frameBitmap, 0f, 0f, null)
            maskCanvas.drawBitmap(scaledMask2, 0f, 0f, maskPaint)
        }
        // The filtered image is drawn first and the masked frame over it, so the outline shows the
        // original and the rest shows the filter. With 123, both layers hold the same pixels.
        val fused = Bitmap.createBitmap(processedBitmap.width, processedBitmap.height, Bitmap.Config.ARGB_8888).apply {
            val fuseCanvas = Canvas(this)
            fuseCanvas.drawBitmap(processedBitmap, 0f, 0f, null)
            fuseCanvas.drawBitmap(processedScaledMask, 0f, 0f, null)
        }
        // Changes the size only in the last filter branch, where processedBitmap has bitmap's
        // dimensions.
        val together = Bitmap.createScaledBitmap(fused, frameBitmap.width, frameBitmap.height, true)
        (activity.binding.frameView as ImageView).setImageBitmap(together)
    }
}
