package app.imageeditor.ui

import app.crop.SeekBarCallbacks
import com.elsadex.instaxsquarelink.ui.customviews.CircularSeekBar

/**
 * Sliders and scale list of the correction menu: kind 4 rotates the photo, kind 5 zooms it, kind
 * 0 is a picked scale mode (its position). Only user drags count.
 */
class CorrectionListener(val menu: ImageCorrectionMenu, val kind: Int) : SeekBarCallbacks, (Int) -> Unit {
    override fun onProgressChanged(seekBar: CircularSeekBar, progress: Int, fromUser: Boolean) {
        if (!fromUser) return
        when (kind) {
            4 -> menu.callback.applyPrintState(progress, false, false)
            else -> menu.callback.updatePrint(progress)
        }
    }

    override fun onStopTrackingTouch(seekBar: CircularSeekBar) {
        if (kind == 4) menu.callback.applyPrintState(seekBar.progress, true, false)
    }

    override fun invoke(position: Int) {
        menu.scaleAdapter?.selectedPosition = position
        menu.scaleAdapter?.notifyDataSetChanged()
        menu.callback.updatePrint(position)
    }
}
