/*
 * Handles a CircularSeekBar on a sticker or icon editor. Kind 0 drives the icon's percent value
 * and accepts the edit when dragging stops; other kinds drive the icon's rotation and end tracking
 * through AnimationHelper. Both kinds begin tracking the same way.
 */
package app.imageeditor.ui

import app.crop.SeekBarCallbacks
import app.dispatch.ConnectionState
import app.animation.AnimationHelper
import app.overlay.IconItem
import com.elsadex.instaxsquarelink.ui.customviews.CircularSeekBar

class SeekBarListener(val owner: ConnectionState, val kind: Int) : SeekBarCallbacks {

    override fun onStopTrackingTouch(bar: CircularSeekBar) {
        when (kind)
        {
            // The final progress is handed to the sticker callback as the accepted value.
            0 -> (owner.options as StickerEditCallback).onAcceptStickerEditing(bar.progress)
            else -> AnimationHelper.onStopTracking(bar)
        }
    }

    override fun onProgressChanged(bar: CircularSeekBar, progress: Int, fromUser: Boolean) {
        when (kind)
        {
            0 -> {
                // Only user drags are applied, so setting progress from code does not feed back
                // into the icon; nothing happens when iconItem is null.
                if (fromUser)
                    owner.iconItem?.also {
                        (it as IconItem).applyPercent(progress)
                    }
            }
            else -> {
                // Same guard as kind 0, but the progress is applied as a rotation.
                if (fromUser)
                    owner.iconItem?.also {
                        (it as IconItem).applyRotation(progress)
                    }
            }
        }
    }

    override fun onStartTrackingTouch(bar: CircularSeekBar) {
        when (kind)
        {
            0 -> AnimationHelper.onStartTracking(bar)
            else -> AnimationHelper.onStartTracking(bar)
        }
    }
}
