package app.crop

import com.elsadex.instaxsquarelink.ui.customviews.CircularSeekBar

/**
 * Listener of a CircularSeekBar. Some listeners name the touch events onStartTracking and
 * onStopTracking; either pair receives them.
 */
interface SeekBarCallbacks {
    fun onProgressChanged(seekBar: CircularSeekBar, progress: Int, fromUser: Boolean)

    fun onStartTrackingTouch(seekBar: CircularSeekBar) = onStartTracking(seekBar)

    fun onStopTrackingTouch(seekBar: CircularSeekBar) = onStopTracking(seekBar)

    fun onStartTracking(seekBar: CircularSeekBar) {}

    fun onStopTracking(seekBar: CircularSeekBar) {}
}
