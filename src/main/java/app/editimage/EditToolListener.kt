/*
 * Handles the buttons of the image editing screen through one click listener class whose behaviour
 * is chosen by eventType. The target is cast to the edit image activity in each branch. Kind 0
 * cancels and closes, kinds 1 and 2 rotate the image by -90 and 90 degrees, and kind 3 returns the
 * edited image; any other kind throws. Kinds 0 to 3 do nothing while the activity's isBusy is
 * true. When autoScaleEnabled is set, work goes to the UCropImageView, otherwise to the
 * CustomCropView.
 */
package app.editimage

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ProgressBar
import app.camera.CameraCallbackHolder
import app.dialog2.ImageUtils
import app.swipe.CropResultCallback
import jp.co.elsadex.fontgenic.wideIntegration.components.CustomCropView
import jp.co.elsadex.fontgenic.wideIntegration.components.UCropImageView
import jp.co.elsadex.fontgenic.wideIntegration.imagepicker.EditImageActivityFontgenic

/**
 * target is untyped and cast inside each branch, so a target that is not the expected activity
 * fails with ClassCastException.
 */
class EditToolListener(
    val target: Any?,
    val eventType: Int
) : View.OnClickListener {
    /**
     * The clicked view is not used; behaviour depends only on eventType and the activity's state.
     */
    override fun onClick(clickedView: View?) {
        when (eventType) {
            0 -> {
                val activity = target as EditImageActivityFontgenic
                val isBusy = activity.isBusy
                if (!isBusy) {
                    // Returns RESULT_CANCELED with an empty Intent.
                    activity.setResult(Activity.RESULT_CANCELED, Intent())
                    activity.finish()
                }
            }

            1 -> {
                val activity = target as EditImageActivityFontgenic
                val isBusy1 = activity.isBusy
                if (!isBusy1) {
                    // After rotating, setImageToWrapCropBounds(true) fits the rotated image back
                    // to the crop bounds.
                    if (activity.autoScaleEnabled) {
                        val uCropImageView = activity.findCachedViewById(2131363233) as UCropImageView
                        val cropView = uCropImageView.cropView
                        cropView!!.cropImageView.postRotate(-90.0f)
                        val cropView2 = uCropImageView.cropView
                        if (cropView2 != null) {
                            val cropImageView = cropView2.cropImageView
                            if (cropImageView != null) {
                                cropImageView.setImageToWrapCropBounds(true)
                            }
                        }
                    } else {
                        // Without auto scale, the CustomCropView rotates its own image.
                        val customCropView = activity.findCachedViewById(2131362255) as CustomCropView
                        customCropView.rotateImage(-90.0f)
                    }
                }
            }

            2 -> {
                val activity = target as EditImageActivityFontgenic
                val isBusy2 = activity.isBusy
                if (!isBusy2) {
                    if (activity.autoScaleEnabled) {
                        val uCropImageView = activity.findCachedViewById(2131363233) as UCropImageView
                        val cropView = uCropImageView.cropView
                        // Mirrors kind 1 with +90 degrees, so one tap of each returns the image to
                        // where it started.
                        cropView!!.cropImageView.postRotate(90.0f)
                        val cropView3 = uCropImageView.cropView
                        if (cropView3 != null) {
                            val cropImageView = cropView3.cropImageView
                            if (cropImageView != null) {
                                cropImageView.setImageToWrapCropBounds(true)
                            }
                        }
                    } else {
                        val customCropView = activity.findCachedViewById(2131362255) as CustomCropView
                        customCropView.rotateImage(90.0f)
                    }
                }
            }

            3 -> {
                val activity = target as EditImageActivityFontgenic
                val isBusy3 = activity.isBusy
                if (isBusy3) return
                // The button's click listener is cleared before saving, so it no longer responds
                // to taps.
                val listener = activity.findCachedViewById(2131362137) as ImageButton
                listener.setOnClickListener(null as View.OnClickListener?)
                val autoScaleEnabled = activity.autoScaleEnabled
                if (!autoScaleEnabled) {
                    val customCropView2 = activity.findCachedViewById(2131362255) as CustomCropView
                    // Without auto scale, the cropped URI is returned under "edited_image_path"
                    // with RESULT_OK, and the activity finishes right away.
                    val croppedImageUri = customCropView2.croppedImageUri
                    val resultIntent = Intent()
                    var matrix = activity.findCachedViewById(2131362255) as CustomCropView
                    val translateY = matrix.imgMatrix
                    // Copies the image matrix's nine values into the shared
                    // ImageUtils.matrixValues array.
                    translateY.getValues(ImageUtils.matrixValues)
                    resultIntent.putExtra("edited_image_path", croppedImageUri)
                    activity.setResult(Activity.RESULT_OK, resultIntent)
                    activity.finish()
                } else {
                    // Setting isBusy makes kinds 0 to 3 on this activity ignore clicks while the
                    // save is in progress.
                    val progressBar = activity.findCachedViewById(2131362705) as ProgressBar
                    progressBar.visibility = View.VISIBLE
                    activity.isBusy = true
                    val uCropImageView2 = activity.findCachedViewById(2131363233) as UCropImageView
                    // The crop view's top, its parent's measured height and a CameraCallbackHolder
                    // wrapping this listener are handed to CropResultCallback.
                    val itemHeight = uCropImageView2.top
                    val uCropImageView3 = activity.findCachedViewById(2131363233) as UCropImageView
                    val topPx = itemHeight.toFloat()
                    val draggedPx = CameraCallbackHolder(this, 5)
                    val parentHeight = (uCropImageView3.cropView?.parent as ViewGroup).measuredHeight
                    (uCropImageView3.cropView?.parent as ViewGroup).measuredWidth
                    val cropView = uCropImageView3.cropView
                    if (cropView != null) {
                        val cropImageView = cropView.cropImageView
                        if (cropImageView != null) {
                            // Saves as PNG at quality 100. If cropView or cropImageView is null,
                            // no save starts, and the progress bar and busy flag set above stay as
                            // they are.
                            cropImageView.cropAndSaveImage(Bitmap.CompressFormat.PNG, 100, CropResultCallback(uCropImageView3, topPx, parentHeight, draggedPx))
                        }
                    }
                }
            }

            // The remaining kind was appcompat AlertController's button handler (a library
            // listener merged in by the minifier); the library keeps its own.
            else -> throw UnsupportedOperationException("AlertController internal (kind $eventType)")
        }
    }
}
