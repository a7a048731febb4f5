/*
 * Tints the activity's root view through an animation: semi-transparent when it starts and
 * transparent when it ends. With kind 0 the root is also made invisible when the animation ends or
 * is cancelled, so the panel disappears after closing.
 */
package imagepicker.ui2

import android.animation.Animator
import android.view.View

import compat.ColorCompat

import jp.co.elsadex.imagepickerlibrary.R
import jp.co.elsadex.imagepickerlibrary.v3.ImagePickerV3Activity

/** Animator listener for ImagePickerV3Activity; [kind] 0 also hides the panel when the animation ends. */
class AnimationListener(val activity: ImagePickerV3Activity, val kind: Int) : Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        val a = activity
        when (kind) {
            0 -> {
                a.binding.root.setVisibility(View.INVISIBLE)
                a.binding.root.setBackgroundColor(ColorCompat.getColor(a, R.color.transparent))
            }
            else -> a.binding.root.setBackgroundColor(ColorCompat.getColor(a, R.color.transparent))
        }
    }

    /**
     * On cancel, kind 0 hides the root but leaves the semi-transparent background set at start;
     * other kinds change nothing.
     */
    override fun onAnimationCancel(animation: Animator) {
        val a = activity
        when (kind) {
            0 -> a.binding.root.setVisibility(View.INVISIBLE)
            else -> {}
        }
    }

    override fun onAnimationStart(animation: Animator) {
        val a = activity
        when (kind) {
            0 -> a.binding.root.setBackgroundColor(ColorCompat.getColor(a, R.color.semi_transparent))
            else -> a.binding.root.setBackgroundColor(ColorCompat.getColor(a, R.color.semi_transparent))
        }
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
