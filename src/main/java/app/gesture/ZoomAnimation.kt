package app.gesture

import android.os.SystemClock
import android.view.animation.AccelerateDecelerateInterpolator
import jp.co.elsadex.imagepickerlibrary.compopnent.ZoomableImageView

/**
 * The double-tap zoom: over 500 ms (accelerate-decelerate) the zoom goes from the current value
 * to [targetZoom], centred on the tapped point. Posted with postOnAnimation; it re-posts itself
 * until the time is up.
 */
class ZoomAnimation(
    private val view: ZoomableImageView,
    private val targetZoom: Float,
    private val focusX: Float,
    private val focusY: Float,
    private val stretchImageToSuper: Boolean,
) : Runnable {
    private val startTime = SystemClock.uptimeMillis()
    private val startZoom = view.currentZoom
    private val interpolator = AccelerateDecelerateInterpolator()

    init {
        ZoomableImageView.setState(view, ScaleState.ANIMATE_ZOOM)
    }

    override fun run() {
        val elapsed = (SystemClock.uptimeMillis() - startTime) / ZOOM_TIME
        val t = interpolator.getInterpolation(elapsed.coerceAtMost(1f))
        val zoom = startZoom + t * (targetZoom - startZoom)
        val current = view.currentZoom
        if (current != 0f) {
            ZoomableImageView.scaleImage(view, zoom / current, focusX, focusY, stretchImageToSuper)
        }
        if (t < 1f) {
            view.postOnAnimation(this)
        } else {
            ZoomableImageView.setState(view, ScaleState.NONE)
        }
    }

    private companion object {
        const val ZOOM_TIME = 500f
    }
}
