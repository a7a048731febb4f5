package midenia

import android.view.View
import android.view.animation.Animation
import com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaMyCollectionActivity

/**
 * End of the menu panel's slide: after sliding down (the overlay already hidden) the panel is
 * hidden and may be opened again.
 */
class SlideAnimationListener(private val activity: MideNiaMyCollectionActivity) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        if (activity.binding.menuOverlay.visibility != View.VISIBLE) {
            activity.binding.menuPanel.visibility = View.INVISIBLE
            activity.categoryPanelShown = false
        }
    }
}
