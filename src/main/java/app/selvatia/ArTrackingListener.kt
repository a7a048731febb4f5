/*
 * Runs on every Sceneform frame update to follow augmented images and drive what the scanner
 * shows. An updated image gets an anchor and AR content on first sighting, has its filter overlay
 * redrawn later, or is dropped when tracking stops. Full tracking shows the pending result and
 * cancels the ScanCountdownTimer, weaker tracking starts one, and both share trackingFlag. While
 * recording, it also grabs a frame, either from the frame view or by a PixelCopy of the scene. In
 * background-filter mode it then keeps the frame view visible and may capture the scene view.
 */
package app.selvatia

import android.graphics.Bitmap
import android.os.Handler
import android.os.HandlerThread
import android.view.PixelCopy
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import app.jalnetec.display.PrintContentType
import app.imageeditor.ui.DialogConfigurer
import androidx.core.view.drawToBitmap as drawToBitmap2
import app.jalnetec.ui.UiUtils.Companion.captureSceneView
import app.jalnetec.state.VideoRecorder
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArScannerActivity
import com.google.ar.core.AugmentedImage
import com.google.ar.core.TrackingState
import com.google.ar.sceneform.AnchorNode
import com.google.ar.sceneform.ArSceneView
import com.google.ar.sceneform.FrameTime
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.Scene
import kotlin.jvm.internal.Ref

class ArTrackingListener(val activity: ArScannerActivity, val trackingFlag: Ref.BooleanRef) :
    Scene.OnUpdateListener {
    override fun onUpdate(time: FrameTime) {
        // The code needs the scene view to already have a frame here, because of the !! below.
        val arFrame = (activity.binding.arSceneView as ArSceneView).arFrame
        val updatedAugmentedImages =
            arFrame!!.getUpdatedTrackables(
                AugmentedImage::class.java
            )
        val iterator: Iterator<AugmentedImage> =
            updatedAugmentedImages.iterator()
        while (iterator.hasNext()) {
            val image = iterator.next()
            val images = activity.pendingImages
            if (image.trackingState == TrackingState.TRACKING) {
                if (image.trackingMethod == AugmentedImage.TrackingMethod.FULL_TRACKING) {
                    trackingFlag.element = true
                    activity.pendingResult?.let {
                        when (it) {
                            is Node -> {
                                it.isEnabled = true
                            }
                            is View -> {
                                it.alpha = 1f
                            }
                        }
                    }
                    activity.countDownTimer?.cancel()
                    // Nulling the field lets the next loss of full tracking start a fresh timer.
                    activity.countDownTimer = null
                } else {
                    // Any other tracking method while the state is still TRACKING starts the 10 s
                    // countdown. No second timer is made while the field is set.
                    if (activity.countDownTimer == null) {
                        activity.countDownTimer = ScanCountdownTimer(activity, trackingFlag).apply {
                            start()
                        }
                    }
                }
                activity.trackedImage = image
                // While this stays true, the captureSceneView call at the end of onUpdate does not
                // run.
                activity.isRequestingPermission = true
                activity.markerImage = image
                activity.binding.scanButton.isEnabled = true
                // pendingImages maps each image to its anchor node, so content is placed only on
                // the first frame that reports the image as tracking.
                if (!images.containsKey(image)) {
                    val anchor = image.createAnchor(image.centerPose)
                    activity.anchorNode = AnchorNode(anchor)
                    activity.placeArContent()

                    (activity.binding.arSceneView as ArSceneView).scene.addChild(activity.anchorNode)
                    val anchorNode = activity.anchorNode!!
                    images[image] = anchorNode

                } else {
                    if (activity.jalneTecDataModel.displayType == PrintContentType.BACKGROUND_FILTER) {
                        // trackingFlag turns false when the countdown finishes, and from then on
                        // the overlay is drawn with 123 instead of filterType.
                        if (trackingFlag.element) {
                            activity.drawFilterOverlay(
                                activity.jalneTecDataModel.filterType,
                                image
                            )
                        } else {
                            // 123 shows the frame without a colour filter
                            activity.drawFilterOverlay(123, image)
                        }
                    }
                }
            } else {
                // PAUSED images fall through and keep their entry. Only STOPPED images are
                // removed, so they are re-anchored if found again.
                if (image.trackingState == TrackingState.STOPPED) {
                    activity.markerImage = null
                    images.remove(image)
                }
            }
        }

        if (activity.isRecording) {
            if (activity.jalneTecDataModel.displayType == PrintContentType.BACKGROUND_FILTER) {
                val fullBitmap = (activity.binding.frameView as ImageView).drawToBitmap2()
                // Scaled to a fixed 480×854 whatever the frame view's size.
                val bitmap = Bitmap.createScaledBitmap(fullBitmap, 480, 854, true)
                val videoRecorder: VideoRecorder? = activity.videoRecorder
                if (videoRecorder != null) {
                    // thumbnail is refreshed on every recorded frame. preview is filled only once
                    // for each request set by ArImageUpdater action 1.
                    videoRecorder.thumbnail = bitmap
                }
                if (videoRecorder != null && videoRecorder.active) {
                    videoRecorder.preview = bitmap
                    videoRecorder.active = false
                }
            } else {
                val view = (activity.binding.arSceneView as ArSceneView).scene.view
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                // Each recorded frame starts a new HandlerThread. PixelCopy calls
                // CapturePixelCopyListener on that thread's handler, not on the UI thread.
                val handlerThread = HandlerThread("PixelCopier")
                handlerThread.start()
                PixelCopy.request(
                    view,
                    bitmap,
                    CapturePixelCopyListener(
                        activity,
                        bitmap,
                        handlerThread
                    ),
                    Handler(handlerThread.looper)
                )
            }
        }

        if (activity.jalneTecDataModel.displayType == PrintContentType.BACKGROUND_FILTER) {
            val isRequestingPermission = activity.isRequestingPermission
            // In this mode the frame view is shown whether or not an image is being tracked.
            if ((activity.binding.frameView as ImageView).visibility == View.GONE) {
                (activity.binding.frameView as ImageView).visibility = View.VISIBLE
            }
            if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) && !isRequestingPermission) {
                val view = (activity.binding.arSceneView as ArSceneView).scene.view
                captureSceneView(
                    activity,
                    view,
                    true,
                    ArSceneCallback(activity, 2),
                    DialogConfigurer(21)
                )
            }
        }
    }
}
