/*
 * Completes a uCrop crop: it places the EXIF-corrected cropped image into a taller bitmap, saves
 * it as a temporary PNG and returns its path to the editing activity. Success and failure both
 * hide the progress bar, clear isBusy and finish that activity. The host's owner must therefore be
 * an EditToolListener whose target is an EditImageActivityFontgenic, or the casts throw.
 */
package app.swipe

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import app.camera.CameraCallbackHolder
import app.dialog2.ImageUtils
import app.editimage.EditToolListener
import com.yalantis.ucrop.callback.BitmapCropCallback
import jp.co.elsadex.fontgenic.wideIntegration.R
import jp.co.elsadex.fontgenic.wideIntegration.components.UCropImageView
import jp.co.elsadex.fontgenic.wideIntegration.imagepicker.EditImageActivityFontgenic

class CropResultCallback(
    private val uCropImageView: UCropImageView,
    private val currentScale: Float,
    private val originalHeight: Int,
    private val editToolListener: CameraCallbackHolder
) : BitmapCropCallback {

    override fun onBitmapCropped(
        resultUri: Uri,
        imageWidth: Int,
        imageHeight: Int
    ) {

        val cropped =
            ImageUtils.applyExifOrientation(
                resultUri.path!!,
                null
            )
        // 16:9 target aspect ratio
        val targetHeight = (imageWidth * 1.7777778f).toInt()
        // For a 900-pixel-wide crop the new bitmap is 900 by 1600 and uses the cropped bitmap's
        // config.
        val targetBmp = Bitmap.createBitmap(
            imageWidth,
            targetHeight,
            cropped.config
        )
        val canvas = Canvas(targetBmp)
        val defaultPaint = null
        // The crop is drawn at the left edge and pushed down by currentScale times imageHeight
        // over originalHeight; for example, scale 2, height 500 and original 1000 give an offset
        // of 1 pixel.
        canvas.drawBitmap(
            cropped,
            0f,
            currentScale * imageHeight / originalHeight,
            defaultPaint
        )
        val uri = ImageUtils.saveBitmap(
            targetBmp,
            ImageUtils.getTempDir(uCropImageView.getContext()),
            "tempresult.png"
        )
        (editToolListener.owner as EditToolListener).let { fragment ->
            (fragment.target as EditImageActivityFontgenic).apply {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                // Copies the crop view's current image matrix into the shared
                // ImageUtils.matrixValues array before the activity finishes.
                findViewById<UCropImageView>(R.id.u_crop_image_view).imgMatrix.getValues(ImageUtils.matrixValues)
                isBusy = false
                val resultIntent = Intent()
                // The saved file's path is returned under the key edited_image_path together with
                // RESULT_OK.
                resultIntent.putExtra(
                    "edited_image_path", uri.path
                )
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }
        }

    }

    override fun onCropFailure(t: Throwable) {
        val message = t.localizedMessage
        (editToolListener.owner as EditToolListener).let { fragment ->
            (fragment.target as EditImageActivityFontgenic).apply {

                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                isBusy = false
                Log.i("CROP", ": onCropped Error ".plus(message))
                // Failure returns RESULT_CANCELED with an empty Intent, so the caller receives no
                // image path.
                setResult(Activity.RESULT_CANCELED, Intent())
                finish()
            }
        }
    }

}
