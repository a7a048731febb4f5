/*
 * Crossfades the result image and the overlay image around a view animation, and once it ends
 * hands the bitmap to an ArImageUpdater.
 */
package app.selvatia

import android.graphics.Bitmap
import android.os.Handler
import android.view.animation.Animation
import android.widget.ImageView
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArScannerActivity

class ArAnimationListener(
    val activity: ArScannerActivity,
    val bitmap: Bitmap?
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {
        (activity.binding.resultImage as ImageView).animate().alpha(1f).setDuration(100)
        (activity.binding.overlayImage as ImageView).animate().alpha(0f).setDuration(1000)
    }

    override fun onAnimationEnd(animation: Animation) {
        (activity.binding.resultImage as ImageView).animate().alpha(0f).setDuration(1000)
        val handler = Handler(activity.mainLooper)
        // Action 2 reaches ArImageUpdater's else branch, so the bitmap is put into overlayImage
        // while that view fades back in.
        handler.postDelayed(ArImageUpdater(activity, bitmap, 2), 1)
        (activity.binding.overlayImage as ImageView).animate().alpha(1f).setDuration(100)
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
