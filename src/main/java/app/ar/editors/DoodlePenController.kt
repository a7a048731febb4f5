/*
 * Holds the doodle pen's settings (colour, brush size and alpha) and pushes them onto the main and
 * secondary drawing views of the edit screen. adjustMode picks which setting a seek bar drives:
 * updateSeekBarProgress reads the drawing view into the bar, adjustValue turns a bar offset into a
 * setting, and applyBrush writes only the setting for the current mode. adjustMode must therefore
 * be set before either call. The class also starts a preview animation by type and clears the
 * shared animators kept in UiUtils, AppContext and AnimationHelper.
 */
package app.ar.editors

import android.view.View
import app.animation.AnimationHelper
import app.ar.AnimItem
import app.ar.AnimationType
import app.ar.PenColorItem
import app.databinding.ArEditBinding
import app.jalnetec.ui.UiUtils
import app.camera.CameraCallbackHolder
import core.AppContext
import app.ar.types.ActionType
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity

internal class DoodlePenController(val activity: ArEditScreenActivity, val binding: ArEditBinding) {
    var penStyle = PenColorItem(
        R.drawable.bg_color_btn_selected,
        activity.getColor(R.color.black)
    )
    var adjustMode = ActionType.DOODLE_PEN_THICKNESS
    var brushSize = 8.0f
    var alphaValue = 255
    var showAnimStyle = AnimItem(
        R.drawable.ic_eraser,
        AnimationType.NO_ANIM
    )
    var hideAnimStyle = AnimItem(
        R.drawable.ic_eraser,
        AnimationType.NO_ANIM
    )
    /**
     * Refreshed only by applyBrush in DOODLE_PEN_COLOR mode, so it can lag behind penStyle after
     * selectedDoodleColor is set.
     */
    var currentStyle = penStyle
    var drawingEnabled = false

    /** The committed pen colour, its working copy while the colour list is open, and the eraser. */
    var selectedDoodleColor: PenColorItem
        get() = penStyle
        set(value) {
            penStyle = value
        }
    var tempSelectDoodleColor: PenColorItem = penStyle
    var eraseMode = false

    /**
     * Both drawing views start with the same size, alpha and colour; only the main view gets the
     * draw listener.
     */
    init {
        binding.drawingView.apply {
            setBrushSize(this@DoodlePenController.brushSize)
            alphaValue = this@DoodlePenController.alphaValue
            color = penStyle.color
        }
        binding.secondaryDrawingView.apply {
            setBrushSize(this@DoodlePenController.brushSize)
            alphaValue = this@DoodlePenController.alphaValue
            color = penStyle.color
        }

        binding.drawingView.setOnDrawListener(CameraCallbackHolder(this, 4))
    }

    fun playAnimation(view: View, isTick: Boolean) {

        // The animation is chosen by hideAnimStyle. Each branch hands its animator a different
        // ActivityAction code and no callback, and any other type cancels everything that is
        // running.
        when (hideAnimStyle.animType) {
            AnimationType.ZOOM_ANIM -> {
                AppContext.animateZoom(ActivityAction(this, 1), view, null, isTick)
            }

            AnimationType.PULSE_ANIM -> {
                UiUtils.playPulseAnimation(ActivityAction(this, 0), view, null, isTick)
            }

            AnimationType.FADE_ANIM -> {
                AnimationHelper.animateFade(ActivityAction(this, 2), view, null, isTick)
            }

            else -> {
                cancelAnimations()
            }
        }
    }

    companion object {
        /**
         * Each shared animator is cancelled and then nulled so that a later start creates a fresh
         * one; the scale animators also drop their listeners after cancelling.
         */
        fun cancelAnimations() {
            UiUtils.scaleYAnimator?.cancel()
            UiUtils.scaleYAnimator?.removeAllListeners()
            UiUtils.scaleYAnimator = null

            UiUtils.scaleXAnimator?.cancel()
            UiUtils.scaleXAnimator?.removeAllListeners()
            UiUtils.scaleXAnimator = null

            AppContext.activityAnimator?.cancel()
            AppContext.activityAnimator = null

            AnimationHelper.currentAnimator?.cancel()
            AnimationHelper.currentAnimator = null
        }
    }

    fun updateSeekBarProgress() {
        when (adjustMode) {
            ActionType.DOODLE_PEN_THICKNESS -> {
                // Brush size 8 maps to progress 0, and max 32 covers sizes 8 to 40, the inverse of
                // adjustValue.
                binding.sizeSeekBar.max = 32
                binding.sizeSeekBar.progress = binding.drawingView.getBrushSize() - 8
            }

            ActionType.DOODLE_PEN_TRANSPARENCY -> {
                binding.transparencySeekBar.max = 128
                // Below full opacity the drawing view alpha is stored 25 lower
                if (binding.drawingView.alphaValue != 255) {
                    // Example: offset 50 gives alphaValue 177, the main view gets 152, and 152 -
                    // 102 shows 50 again. Full opacity 255 minus 127 shows 128, the bar's maximum.
                    binding.transparencySeekBar.progress = binding.drawingView.alphaValue - 102
                } else {
                    binding.transparencySeekBar.progress = binding.drawingView.alphaValue - 127
                }
            }

            else -> {}
        }
    }

    fun adjustValue(offset: Int) {
        if (adjustMode == ActionType.DOODLE_PEN_THICKNESS) {
            // Offsets are seek bar progress: thickness is 8 plus progress and alpha is 127 plus
            // progress, so progress 128 reaches 255. In DOODLE_PEN_COLOR mode neither value
            // changes, and applyBrush only reapplies penStyle's colour.
            brushSize = 8.0f + offset
        } else if (adjustMode == ActionType.DOODLE_PEN_TRANSPARENCY) {
            alphaValue = 127 + offset
        }
        applyBrush()
    }

    fun applyBrush() {
        when (adjustMode) {
            ActionType.DOODLE_PEN_THICKNESS -> {
                binding.drawingView.setBrushSize(brushSize)
                binding.secondaryDrawingView.setBrushSize(brushSize)
            }

            ActionType.DOODLE_PEN_TRANSPARENCY -> {
                if (alphaValue == 255) {
                    binding.drawingView.alphaValue = alphaValue
                    binding.secondaryDrawingView.alphaValue = alphaValue
                } else {
                    // Only the main view is lowered; the secondary view keeps the unreduced alpha.
                    binding.drawingView.alphaValue = alphaValue - 25
                    binding.secondaryDrawingView.alphaValue = alphaValue
                }
            }

            ActionType.DOODLE_PEN_COLOR -> {
                binding.drawingView.color = penStyle.color
                binding.secondaryDrawingView.color = penStyle.color
                currentStyle = penStyle
            }

            else -> {}
        }
    }
}
