/*
 * Routes pinch-zoom gestures from a ScaleGestureDetector to one of three targets chosen by mode: 1
 * changes a camera's zoom ratio, 0 zooms a ZoomableImageView, and any other value resizes a
 * CropView's rectangle. target must be of the type that its mode casts it to, or the first
 * callback throws ClassCastException. In mode 0 the begin and end callbacks also move the view's
 * ScaleState to ZOOM and back to NONE. TouchListener reads that state to stop dragging during a
 * pinch, and the end callback snaps the scale back into its allowed range.
 */
package app.gesture

import android.view.KeyEvent
import android.view.ScaleGestureDetector

import androidx.camera.core.ZoomState

import com.elsadex.instaxsquarelink.ui.weldevikCamera.CameraActivity

import jp.co.elsadex.fontgenic.views.CropView
import jp.co.elsadex.imagepickerlibrary.compopnent.ZoomableImageView

import kotlin.math.max
import kotlin.math.min

class ScaleListener(
    val target: KeyEvent.Callback,
    val mode: Int
) : ScaleGestureDetector.SimpleOnScaleGestureListener() {

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        return when (mode) {
            1 -> {
                val activity = target as CameraActivity
                // Multiplies the current zoom ratio by this step's factor, so ratio 2.0 with
                // scaleFactor 1.1 requests 2.2. Either !! throws if the camera or its zoom state
                // is not yet available.
                val f = (activity.camera!!.cameraInfo.zoomState.value!! as ZoomState).zoomRatio
                activity.camera!!.cameraControl.setZoomRatio(detector.scaleFactor * f)
                // Returning true tells the detector that the step was used, so the next
                // scaleFactor is measured from this event rather than from the gesture start,
                // which keeps the multiplication incremental.
                true
            }
            0 -> {
                ZoomableImageView.scaleImage(
                    target as ZoomableImageView,
                    detector.scaleFactor, detector.focusX, detector.focusY, true
                )
                true
            }
            else -> {
                // Scale the crop rectangle around its centre, never below the minimum size.
                val c = target as CropView
                val maxScaleFactor = 5.0f
                val minScaleFactor = 0.1f

                // The factor is held between 0.1 and 5, so a product of 0.05 becomes 0.1 and 7
                // becomes 5.
                val newScale = min(
                    maxScaleFactor,
                    max(
                        detector.scaleFactor * c.minAspect,
                        minScaleFactor
                    )
                )
                val cropRect = c.getCropRect()
                val x = cropRect.left + (cropRect.width() / 2.0f)
                val y = cropRect.top + (cropRect.height() / 2.0f)

                val w = cropRect.width() * newScale
                val h = cropRect.height() * newScale

                val minSize = c.minSize.toFloat()

                val rw = (if (w < minSize) minSize else w) / 2.0f
                val rh = (if (h < minSize) minSize else h) / 2.0f

                // Each edge is the centre plus or minus half the size, truncated to Int. For
                // example, a rectangle 200 wide centred at 200 with newScale 1.5 becomes 300 wide,
                // with left 50 and right 350.
                var cl = (x - rw).toInt()
                var cr = (x + rw).toInt()
                var ct = (y - rh).toInt()
                var cb = (y + rh).toInt()

                // Each edge is clamped to the view on its own, so near a border the rectangle is
                // cut rather than shifted and is no longer centred. With a view width of 320, the
                // right edge of 350 above becomes 320.
                cl = clamp(cl, 0, c.getWidth())
                cr = clamp(cr, 0, c.getWidth())
                ct = clamp(ct, 0, c.getHeight())
                cb = clamp(cb, 0, c.getHeight())

                // Corners are written clockwise from top-left, all from the same four clamped
                // edges, so the shape stays an axis-aligned rectangle.
                c.corners[0].set(cl, ct)
                c.corners[1].set(cr, ct)
                c.corners[2].set(cr, cb)
                c.corners[3].set(cl, cb)

                // The listener is told before the redraw is requested, and a null callback is
                // skipped.
                c.cropViewCallback?.onCropChanged()
                c.invalidate()
                true
            }
        }
    }

    /**
     * Both bounds are inclusive, so 0 and getWidth() themselves are kept.
     */
    private fun clamp(value: Int, min: Int, max: Int): Int {
        if (value < min) return min
        if (value > max) return max
        return value
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        return when (mode) {
            0 -> {
                // ZOOM keeps TouchListener's drag handling off until onScaleEnd sets the state
                // back to NONE.
                ZoomableImageView.setState(
                    target as ZoomableImageView,
                    ScaleState.ZOOM
                )
                true
            }
            else -> super.onScaleBegin(detector)
        }
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        when (mode) {
            0 -> {
                super.onScaleEnd(detector)
                val state = ScaleState.NONE
                val v = target as ZoomableImageView
                ZoomableImageView.setState(v, state)

                // Animate back into the allowed zoom range if the gesture left it.
                var targetZoom = v.currentScale
                var animateToZoomBoundary = false
                // For example, currentScale 6 with maxScale 5 targets 5, while a scale already
                // within range posts nothing.
                if (targetZoom > v.maxScale) {
                    targetZoom = v.maxScale
                    animateToZoomBoundary = true
                } else if (targetZoom < v.minScale) {
                    targetZoom = v.minScale
                    animateToZoomBoundary = true
                }

                if (animateToZoomBoundary) {
                    // The animation is posted to run on the next frame and is centred on the
                    // view's middle using integer halves, so a width of 1081 gives 540.
                    v.postOnAnimation(
                        ZoomAnimation(
                            v, targetZoom,
                            v.viewWidth / 2, v.viewHeight / 2, true
                        )
                    )
                }
            }
            else -> super.onScaleEnd(detector)
        }
    }
}
