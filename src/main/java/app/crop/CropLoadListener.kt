/*
 * Handles uCrop's transform events for a CustomImageView. When loading completes, it shows and
 * fades in the crop view; on failure, it resets the view; and it maps rotation and scale to 0–100
 * values for the view's progressListener. On completion, two ViewAction steps are posted to the
 * main looper, one after animDuration minus 100 ms and one after 800 ms, so their order depends on
 * animDuration.
 */
package app.crop

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AccelerateInterpolator
import com.elsadex.instaxsquarelink.ui.customviews.CustomImageView
import com.yalantis.ucrop.view.TransformImageView

class CropLoadListener(
    val imageView: CustomImageView,
) : TransformImageView.TransformImageListener {
    override fun onLoadComplete() {

        //IMAGE CROPPER CODE
        imageView.cropView?.visibility = View.VISIBLE
        // The alpha animates to 1 over 100 ms.
        imageView.cropView?.animate()?.alpha(1.0f)?.setDuration(100)?.setInterpolator(AccelerateInterpolator())
        imageView.stateHolder?.setLoading(true)


        // If animDuration is below 100, the delay is negative, which Handler treats as zero.
        Handler(Looper.getMainLooper()).postDelayed(ViewAction(imageView, 1), (imageView.animDuration - 100).toLong())
        Handler(Looper.getMainLooper()).postDelayed(ViewAction(imageView, 2), 800)

    }

    override fun onLoadFailure(e: Exception) {
        e.printStackTrace()
        // Hide loader
        imageView.stateHolder?.setLoading(false)
        imageView.reset()
    }

    override fun onRotate(currentAngle: Float) {

        val lst = imageView.progressListener
        //ROTATION
        lst?.let {
            // An angle of 0 gives 50, and each 3.6 degrees moves the value by one: 90 degrees
            // gives 75 and -90 gives 25. Results of 0 or of 100 and above, such as ±180 degrees,
            // are not sent.
            val at = (50+ (currentAngle / 3.6f)).toInt()
            if (at < 100 && at >  0) {
                lst.updateRotation(at)
            }

        }

    }

    override fun onScale(currentScale: Float) {

        val lst = imageView.progressListener
        //ZOOM
        if (lst != null && imageView.initialScale != null) {
            val maxScale = imageView.cropView?.cropImageView?.maxScale ?: 1F
            val minScale = imageView.initialScale ?: 1F
            //factor
            val pp = (maxScale - minScale) / 100.0f
            // With a minimum of 1 and a maximum of 5, pp is 0.04, so a scale of 3 gives 50. If the
            // maximum equals the minimum, pp is 0: a larger scale gives Infinity, which converts
            // to Int.MAX_VALUE and is dropped, while an equal scale gives NaN, which converts to 0
            // and is sent.
            val v = (currentScale - minScale) / pp
            val int = (v).toInt()
            if (int <= 100 && int  >= 0){
                lst.updateZoom(int)
            }
        }
    }
}
