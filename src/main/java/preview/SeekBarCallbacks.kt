package preview

import android.widget.SeekBar

/**
 * Slider listener of the save-to-gallery screen: every change goes to [progressChanged]; [action],
 * if any, runs once the user lets go of the slider.
 */
class SeekBarCallbacks(
    private val progressChanged: ((Int, Boolean) -> Unit)?,
    private val action: (() -> Unit)?,
) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        progressChanged?.invoke(progress, fromUser)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        action?.invoke()
    }
}
