package app.imageeditor.ui

import android.animation.ValueAnimator
import android.view.KeyEvent
import android.widget.FrameLayout
import androidx.camera.view.ScreenFlashView
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import app.collage.CollagePrintFragment

// kind 0 moves the editor's print view and frame up by the animated value;
// any other kind sets the animated value as the alpha of a ScreenFlashView.
class ImageEditorAnimationListener(val target: KeyEvent.Callback, val kind: Int) : ValueAnimator.AnimatorUpdateListener {

    /**
     * animatedValue is cast to Float, so the animator must produce floats, as ofFloat does.
     */
    override fun onAnimationUpdate(value: ValueAnimator) {
        when (kind) {
            0 -> {
                val mValue = value.animatedValue as Float
                val activity = target as ImageEditorActivity

                val printFragment = activity.printFragment as CollagePrintFragment
                // The value is negated so that a rising value moves up. The card and the frame get
                // the same offset, so they stay aligned.
                printFragment.weldevikCardView.translationY = -mValue

                (activity.binding.printFrame as FrameLayout).translationY = -mValue
            }
            else -> {
                val view = target as ScreenFlashView
                com.bumptech.glide.e_2.g(
                    "ScreenFlashView",
                    "animateToFullOpacity: value = " + (value.animatedValue as Float)
                )
                // Used directly as alpha, where 0 is transparent and 1 is opaque.
                view.setAlpha(value.animatedValue as Float)
            }
        }
    }
}
