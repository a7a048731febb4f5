/*
 * Swaps the message text when an animation ends and fades the new text in.
 */
package app.topscreen

import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity

class TextAnimationListener(private val activity: TopScreenActivity, private val kind: Int) : Animation.AnimationListener {
    override fun onAnimationStart(p0: Animation?) {
    }

    override fun onAnimationEnd(p0: Animation?) {
        // setText(Int) reads kind as a resource ID, so kind must name a string resource.
        activity.binding.messageText.setText(kind)
        val anim = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_in)
        activity.binding.messageText.startAnimation(anim)
    }

    override fun onAnimationRepeat(p0: Animation?) {
    }
}
