package app.imageeditor.ui

import android.view.View

/**
 * Buttons of the correction panel: kind 2 cancels (the sliders go back to neutral), kind 3 keeps
 * the correction. Both close the menu.
 */
class CorrectionButtonListener(val menu: ImageCorrectionMenu, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (kind == 2) {
            menu.resetSliders()
        }
        (menu.callback.target as BottomMenuFragment).hideEditMenu(true)
    }
}
