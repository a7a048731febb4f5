/*
 * Puts a bitmap into one of the scanner's image views on the main thread, with the view chosen by
 * the action code. Action 0 fills the frame view. Action 1 runs only when a captured file exists:
 * it turns the bitmap, or the recorder's preview, into a small rounded thumbnail, flashes, fades
 * the thumbnail in through ArAnimationListener and re-arms the recorder. Any other code sets the
 * overlay image. ArAnimationListener later posts action 2 with the same rounded bitmap, and that
 * is how the thumbnail ends up in the overlay.
 */
package app.selvatia

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.media.ThumbnailUtils
import android.os.Handler
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArScannerActivity

class ArImageUpdater(
    val activity: ArScannerActivity,
    val bitmap: Bitmap?,
    val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            0 -> (activity.binding.frameView as ImageView).setImageBitmap(bitmap)
            1 -> if (activity.capturedFile != null) {
                // Side of the square thumbnail in pixels, for example 76 at a density of 2.0.
                val dpPx =
                    (38 * Resources.getSystem().displayMetrics.density).toInt()
                // With a null bitmap, the last preview stored by ArTrackingListener is used. If
                // that is null too, roundedBitmap is null and resultImage is cleared.
                val targetBitmap =
                    bitmap ?: activity.videoRecorder?.preview
                // The flash shows only for a passed bitmap, and JalneTecTask action 2 hides it 200
                // ms later.
                if (bitmap != null) {
                    activity.binding.imageViewToShowFlashEffect.visibility = View.VISIBLE
                    Handler(activity.mainLooper).postDelayed(
                        JalneTecTask(activity, 2),
                        200
                    )
                }
                val roundedBitmap = targetBitmap?.let { bp ->
                    val thumbnail = (bp.width * 0.83).toInt()
                    val targetSize = if (bp.height < thumbnail) bp.height else thumbnail
                    ThumbnailUtils.extractThumbnail(bp, thumbnail, targetSize) } ?.let { scaled ->
                    Bitmap.createScaledBitmap(scaled, dpPx, dpPx, true)
                }?.let { scaled ->
                    val result = Bitmap.createBitmap(
                        scaled.width,
                        scaled.height, scaled.config ?: Bitmap.Config.ARGB_8888
                    )
                    // Fills a new bitmap through a clamped BitmapShader, so only the rounded
                    // rectangle with 30 px corner radii is opaque. Pixels outside it stay
                    // transparent.
                    result.apply {
                        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                            shader = BitmapShader(
                                scaled,
                                Shader.TileMode.CLAMP,
                                Shader.TileMode.CLAMP
                            )
                        }
                        val canvas = Canvas(this)
                        canvas.drawRoundRect(
                            RectF(
                                0f,
                                0f,
                                scaled.width.toFloat(),
                                scaled.height.toFloat()
                            ), 30f, 30f, paint
                        )
                    }
                }
                (activity.binding.resultImage as ImageView).setImageBitmap(roundedBitmap)
                val animate =
                    AnimationUtils.loadAnimation(activity, com.elsadex.instaxsquarelink.R.anim.fade_in)
                animate.setAnimationListener(
                    ArAnimationListener(
                        activity,
                        roundedBitmap
                    )
                )
                (activity.binding.resultImage as ImageView).startAnimation(animate)
                // In background-filter mode, setting active makes ArTrackingListener store its
                // next recorded frame as the preview. It does this once and then clears active.
                if (activity.videoRecorder != null) {
                    activity.videoRecorder!!.active = true
                }
            }
            else -> (activity.binding.overlayImage as ImageView).setImageBitmap(bitmap)
        }
    }

}
