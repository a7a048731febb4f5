package app.imageeditor.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import app.dispatch.ConnectionState

/**
 * End of a menu's slide-out: kind 0 the sticker menu (its options are told), kind 1 the
 * correction menu (its container hides and the bottom bar is reset).
 */
class MenuAnimatorListener(val target: Any, val kind: Int) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            0 -> ((target as ConnectionState).options as StickerEditCallback).justDismiss()
            1 -> {
                val menu = target as ImageCorrectionMenu
                menu.container.visibility = View.INVISIBLE
                menu.closeHandler.handle()
            }
        }
    }
}
