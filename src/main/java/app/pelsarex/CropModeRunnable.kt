/*
 * Updates WideFontgenicActivity's capture and crop views as a Runnable, with the action chosen by
 * the mode given at construction. Mode 0 passes stateValue to the live CropView as its centre
 * colour. Any other mode maps stateValue through StateMapper.ordinalOf and switches between the
 * camera preview and the still-image preview. Showing the still preview also loads the image at
 * editedCroppedImageUri, scales it down if it is large, stores it in the activity's
 * stillImageBitmap and displays it.
 */
package app.pelsarex

import android.graphics.Bitmap
import android.view.View
import jp.co.elsadex.fontgenic.R
import jp.co.elsadex.fontgenic.still.views.StillImageView
import jp.co.elsadex.fontgenic.views.CropView
import jp.co.elsadex.fontgenic.wideIntegration.WideFontgenicActivity
import app.ar.tools.StateMapper
import kotlin.math.max

class CropModeRunnable(
    private val activity: WideFontgenicActivity,
    private val stateValue: Int,
    private val mode: Int
) :
    Runnable {
    override fun run() {
        // With mode 0, stateValue is read as a colour; with any other mode it is treated as a
        // state to map.
        when (mode) {
            0 -> {
                val cropView = activity.findViewById<View>(R.id.cropView) as CropView
                cropView.setCenterColor(stateValue)
            }

            else -> {
                val state = StateMapper.ordinalOf(stateValue)
                // Ordinals other than 0 and 1 change nothing.
                when (state) {
                    0 -> {
                        // The two crop overlays are swapped and the flash flag is set only when
                        // captureMode is 1; the container swap below runs in every capture mode.
                        if (activity.captureMode == 1) {
                            activity.findViewById<View>(R.id.cropView).visibility = View.VISIBLE
                            activity.cameraPreviewFragment.flashSupported = true

                            // Clearing the callback leaves the hidden still crop view with no link
                            // back to the activity.
                            activity.findViewById<View>(R.id.cropViewStill).visibility = View.GONE
                            (activity.findViewById<View>(R.id.cropViewStill) as CropView).cropViewCallback =
                                null
                        }

                        activity.findViewById<View>(R.id.cameraPreviewContainer).visibility =
                            View.VISIBLE
                        activity.findViewById<View>(R.id.stillImagePreviewContainer).visibility =
                            View.GONE

                        activity.updateZoomButtons()
                        activity.updateImageEditButton()
                    }


                    1 -> {
                        if (activity.captureMode == 1) {
                            activity.findViewById<View>(R.id.cropView).visibility = View.GONE
                            activity.cameraPreviewFragment.flashSupported = false

                            // The activity becomes the still crop view's callback only while that
                            // view is visible.
                            activity.findViewById<View>(R.id.cropViewStill).visibility = View.VISIBLE
                            (activity.findViewById<View>(R.id.cropViewStill) as CropView).cropViewCallback =
                                activity
                        }

                        activity.findViewById<View>(R.id.cameraPreviewContainer).visibility = View.GONE
                        activity.findViewById<View>(R.id.stillImagePreviewContainer).visibility = View.VISIBLE

                        activity.updateZoomButtons()
                        activity.updateImageEditButton()

                        // Load crop image to stillImageBitmap
                        val srcBitmap = activity.loadOrientedBitmap(activity.editedCroppedImageUri)

                        var modifiedBitmap = srcBitmap
                        // The longest side is capped at 2000 px and the aspect ratio is kept: a
                        // 4000×3000 image gives a rate of 0.5 and becomes 2000×1500, while an
                        // image at or below 2000 px is used unchanged.
                        val maxDimension = max(modifiedBitmap.height, modifiedBitmap.width)
                        if (maxDimension > 2000) {
                            val rate = 2000.0f / maxDimension.toFloat()
                            modifiedBitmap = Bitmap.createScaledBitmap(
                                srcBitmap,
                                (srcBitmap.width * rate).toInt(),
                                (srcBitmap.height * rate).toInt(),
                                true
                            )
                        }

                        // The possibly scaled bitmap, not the source, becomes stillImageBitmap,
                        // which ScreenActionRunnable later copies to draw the stamp on.
                        activity.stillImageBitmap = modifiedBitmap

                        (activity.findViewById<View>(R.id.stillImageView) as StillImageView).setImageBitmap(activity.stillImageBitmap)
                    }
                }
            }
        }
    }
}
