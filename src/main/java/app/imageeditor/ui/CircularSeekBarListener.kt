package app.imageeditor.ui

import app.crop.SeekBarCallbacks
import com.elsadex.instaxsquarelink.ui.customviews.CircularSeekBar

/**
 * Sliders of the text panel: kind 0 rotation and 5 scale move the text box, 1 to 4 (hue,
 * saturation, brightness, alpha) recolour it. Only user drags count.
 */
class CircularSeekBarListener(val controller: ColorPanelController, val kind: Int) : SeekBarCallbacks {
    override fun onProgressChanged(seekBar: CircularSeekBar, progress: Int, fromUser: Boolean) {
        if (!fromUser) return
        when (kind) {
            0, 5 -> controller.applyTransform()
            else -> ColorPanelController.applyColor(controller)
        }
    }
}
