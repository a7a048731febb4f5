/*
 * Controls the image correction panel of the editor's bottom menu. It switches which panels are
 * visible for each editor mode, tints the two mode switches and turns three slider positions into
 * one ColorMatrix. OptionSeekListener roles 1 to 3 call pushColorMatrix on user changes; it
 * rebuilds the matrix from the current progress values and hands it, with the raw values, to the
 * editor activity's print fragment. resetSliders and resetBrightness set defaults and report them
 * directly, because those listeners ignore changes made in code. callback.target must be a
 * BottomMenuFragment, and editMode decides both the tints and what mode ordinal 7 shows.
 */
package app.imageeditor.ui

import android.content.Context
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.PorterDuff
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.jalnetec.display.OverlayType
import app.jalnetec.state.FilterMode
import app.bridge.DelegatingHandler
import compat.ColorCompat
import app.databinding.JalneTecBinding
import app.adapter.SectionAdapter
import com.bumptech.glide.d_2
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.google.android.gms.internal.mlkit_vision_text_common.a_2

class ImageCorrectionMenu(
    val context: Context,
    val menuType: PrintType,
    val binding: JalneTecBinding,
    val container: LinearLayout,
    val callback: DelegatingHandler,
) {
    var onBrightnessChanged: SectionAdapter? = null
    var onContrastChanged: SectionAdapter? = null
    var onSaturationChanged: SectionAdapter? = null
    var fgIconType: FilterMode = FilterMode.NONE
    var scaleMode: EditorMode = EditorMode.NONE
    /**
     * Read by updateButtonTints and by the ordinal 7 branch of applyMode; nothing in this class
     * assigns it.
     */
    var editMode: EditorMode = EditorMode.EDIT_SCALE_ROT_MODE
    var fgIconListener: FgIconListener? = null
    /**
     * These properties are non-null, so construction fails with a NullPointerException if
     * container lacks either ID.
     */
    val btnSwitchCorrection: ImageView = container.findViewById(R.id.toolbox_image_correction)
    val btnSwitchEditScale: ImageView = container.findViewById(R.id.toolbox_image_scale)

    /**
     * Fixed at OverlayType.NONE. OptionSeekListener.onItemClick compares row positions against its
     * value.
     */
    val state: OverlayType = OverlayType.NONE
    var sliderValue: Int = 0

    // The parts BottomMenuFragment drives when it opens a mode.
    val printType: PrintType get() = menuType
    val correctionView: View get() = container
    val leftButton: ImageView get() = binding.correctionCancel
    val rightButton: ImageView get() = binding.correctionDone
    var templateFrameAdapter: SectionAdapter? = null
    var collageFrameAdapter: SectionAdapter? = null
    var filterAdapter: SectionAdapter? = null
    var scaleAdapter: ScaleModeAdapter? = null
    var selectedFramePosition: Int = 0
    var currentFilter: FilterMode = FilterMode.NONE

    /** Runs once the menu has slid away: its panels hide and the bottom bar is reset. */
    val closeHandler: CloseHandler = CloseHandler {
        // callback.target must be a BottomMenuFragment, otherwise ClassCastException.
        applyMode(EditorMode.NONE)
        (callback.target as BottomMenuFragment).resetPanelIcons()
    }

    fun interface CloseHandler {
        fun handle()
    }

    /** Shows the panels of the mode about to open and tints its switch. */
    fun prepareMode(mode: EditorMode) {
        // Panels are switched first, then the switches are tinted for the current editMode.
        applyMode(mode)
        updateButtonTints()
    }

    /** Shows the brightness, contrast and saturation sliders with their current values. */
    fun refreshSeekBars() {
        // Only makes the group visible; slider values are left as they are.
        binding.groupColorAdjust.visibility = View.VISIBLE
        updateButtonTints()
    }

    fun setupCorrectionControls() {
        attachSeekListeners()
    }

    init {
        // Handler() binds to the looper of the constructing thread, so the slider listeners attach
        // 400 ms after construction. setupCorrectionControls attaches them at once, and a later
        // call only replaces them with equivalent new instances.
        Handler().postDelayed(Runnable { attachSeekListeners() }, 400L)

        binding.imagecorrectionapplybutton.setOnClickListener(ModeClickListener(this, 0))
        val containerFilters = binding.containerFilters
        // The array wraps containerFilters alone, so the touch listener lands on containerFilters.
        arrayOf<View>(containerFilters)[0].setOnTouchListener(TouchDimListener(0.3f, 1))
        containerFilters.setOnClickListener(ModeClickListener(this, 1))
    }

    fun resetBrightness() {
        // Returns the scale bar to its midpoint of 50 and reports it. Rotation is reset and
        // reported only when it is not already 0, through one applyPrintState call with false and
        // one with true as the second flag.
        binding.seekbarScale.progress = 50
        callback.updatePrint(50)
        if (binding.seekbarRotation.progress != 0) {
            binding.seekbarRotation.progress = 0
            callback.applyPrintState(0, false, true)
            callback.applyPrintState(0, true, true)
        }
    }

    fun resetSliders() {
        val defaultProgress = 50
        binding.seekbarBrightness.progress = 50
        binding.seekbarContrast.progress = 50
        binding.seekbarSaturation.progress = 50
        // With all three sliders at 50 the matrix is the identity: the saturation factor is 50 *
        // 0.02 = 1, the first slider takes its middle branch, and the contrast factor is 1 with
        // offset 0.
        val colorMatrix = buildColorMatrix()
        val activity = (callback.target as BottomMenuFragment).callback
        (activity as ImageEditorActivity?)
            ?.printFragment
            ?.applyColorAdjust(colorMatrix, defaultProgress, defaultProgress, defaultProgress)
    }

    fun attachSeekListeners() {
        // Roles 1 to 3 all lead to pushColorMatrix in OptionSeekListener.
        binding.seekbarBrightness.setOnSeekBarChangeListener(OptionSeekListener(this, 1))
        binding.seekbarContrast.setOnSeekBarChangeListener(OptionSeekListener(this, 2))
        binding.seekbarSaturation.setOnSeekBarChangeListener(OptionSeekListener(this, 3))
    }

    fun updateButtonTints() {
        // MULTIPLY with white leaves the icon unchanged, so only the switch that matches editMode
        // turns orange. Any other editMode leaves both switches white.
        btnSwitchCorrection.setColorFilter(
            if (editMode == EditorMode.BRIGHT_CONTRAST_MODE)
                ColorCompat.getColor(context, R.color.purple_scale_orange)
            else Color.WHITE,
            PorterDuff.Mode.MULTIPLY
        )
        btnSwitchEditScale.setColorFilter(
            if (editMode == EditorMode.EDIT_SCALE_ROT_MODE)
                ColorCompat.getColor(context, R.color.purple_scale_orange)
            else Color.WHITE,
            PorterDuff.Mode.MULTIPLY
        )
    }

    fun applyMode(targetMode: EditorMode) {
        binding.run {
            // Hide every panel first, then show the ones that belong to the requested mode
            constraintSeekbarcorrection.visibility = View.INVISIBLE
            circleSeekbarbrightness.visibility = View.GONE
            groupColorAdjust.visibility = View.GONE
            container.visibility = View.INVISIBLE
            imagecorrectionapplybutton.visibility = View.INVISIBLE
            containerFilters.visibility = View.INVISIBLE
            rvFilters.visibility = View.INVISIBLE
            rvBorders.visibility = View.INVISIBLE
            rvCollageMask.visibility = View.INVISIBLE

            // Branches go by ordinal, so reordering the EditorMode constants changes which panels
            // each mode shows. An ordinal without a branch, such as 6, leaves every panel hidden.
            when (targetMode.ordinal) {
                1 -> {
                    // The scale and rotation layout uses a larger top padding (14) than the colour
                    // layout (5).
                    constraintSeekbarcorrection.setPadding(
                        0,
                        a_2.b(14.0f, 1).toInt(), 0, 0
                    )
                    d_2.u(imagecorrectionapplybutton)
                    d_2.u(containerFilters)
                    d_2.u(constraintSeekbarcorrection)
                    d_2.u(circleSeekbarbrightness)
                }

                2 -> {
                    d_2.u(rvFilters)
                }

                3 -> {
                    d_2.u(rvBorders)
                }

                4 -> {
                    constraintSeekbarcorrection.setPadding(
                        0,
                        a_2.b(5.0f, 1).toInt(), 0, 0
                    )
                    d_2.u(imagecorrectionapplybutton)
                    d_2.u(constraintSeekbarcorrection)
                    d_2.u(groupColorAdjust)
                }

                5 -> {
                    d_2.u(rvCollageMask)
                }

                7 -> {
                    d_2.u(container)
                    // Ordinal 7 shows the container and then reuses the panels of whichever
                    // editing mode editMode holds.
                    when (editMode) {
                        EditorMode.EDIT_SCALE_ROT_MODE -> {
                            constraintSeekbarcorrection.setPadding(
                                0,
                                a_2.b(14.0f, 1).toInt(), 0, 0
                            )
                            d_2.u(imagecorrectionapplybutton)
                            d_2.u(containerFilters)
                            d_2.u(constraintSeekbarcorrection)
                            d_2.u(circleSeekbarbrightness)
                        }

                        EditorMode.BRIGHT_CONTRAST_MODE -> {
                            constraintSeekbarcorrection.setPadding(
                                0,
                                a_2.b(5.0f, 1).toInt(), 0, 0
                            )
                            d_2.u(imagecorrectionapplybutton)
                            d_2.u(constraintSeekbarcorrection)
                            d_2.u(groupColorAdjust)
                        }

                        else -> {}
                    }
                }

                else -> {}
            }
        }
    }

    companion object {
        @JvmStatic
        fun pushColorMatrix(menu: ImageCorrectionMenu) {
            // Progress is read at call time, so the forwarded values always match the matrix just
            // built.
            val colorMatrix = menu.buildColorMatrix()
            val brightness = menu.binding.seekbarBrightness.progress
            val contrast = menu.binding.seekbarContrast.progress
            val saturation = menu.binding.seekbarSaturation.progress
            val activity = (menu.callback.target as BottomMenuFragment).callback
            (activity as ImageEditorActivity?)
                ?.printFragment
                ?.applyColorAdjust(
                    colorMatrix,
                    brightness,
                    contrast,
                    saturation,
                )
        }
    }

    fun buildColorMatrix(): ColorMatrix {
        // Despite the names, contrastSlider reads the brightness bar, invertedSlider the contrast
        // bar and desaturateSlider the saturation bar.
        val contrastSlider = binding.seekbarBrightness.progress
        val invertedSlider = binding.seekbarContrast.progress
        val desaturateSlider = binding.seekbarSaturation.progress
        val matrix2 = ColorMatrix()

        // Below 50 the first slider shifts the channels, above 50 it scales them exponentially
        val m1: ColorMatrix
        if (contrastSlider < 50) {
            // 2.032 per step: 0 gives -101.6, 25 gives -50.8 and 49 gives about -2.03, added to
            // each channel on its 0..255 scale.
            val offset = 203.2f / 100 * contrastSlider - 101.6f
            m1 = ColorMatrix(
                floatArrayOf(
                    1F, 0F, 0F, 0F, offset,
                    0F, 1F, 0F, 0F, offset,
                    0F, 0F, 1F, 0F, offset,
                    0F, 0F, 0F, 1F, 0F
                )
            )
        } else if (50 < contrastSlider) {
            // 75 gives an exponent of (190.5 - 127) / 101.6 = 0.625, a scale of about 1.54. 100
            // gives 1.25, about 2.38. 51 gives about 1.02, so the curve starts near the identity.
            val scale = Math.pow(2.0, ((254.0f / 100 * contrastSlider - 127.0f) / 101.6f).toDouble()).toFloat()
            m1 = ColorMatrix(
                floatArrayOf(
                    scale, 0F, 0F, 0F, 0F,
                    0F, scale, 0F, 0F, 0F,
                    0F, 0F, scale, 0F, 0F,
                    0F, 0F, 0F, 1F, 0F
                )
            )
        } else {
            m1 = ColorMatrix(
                floatArrayOf(
                    1F, 0F, 0F, 0F, 0F,
                    0F, 1F, 0F, 0F, 0F,
                    0F, 0F, 1F, 0F, 0F,
                    0F, 0F, 0F, 1F, 0F
                )
            )
        }

        // Scale around the mid grey level so that 50 leaves the image unchanged
        val saturationFactor = if (50 <= invertedSlider) {
            // 100 gives 1.5, with offset -63.75. Below 50 the factor is 0.005 * s + 0.75: 0 gives
            // 0.75 with offset 31.875, and 49 gives 0.995.
            2.0f / 100 * 0.5f * invertedSlider + 0.5f
        } else {
            0.5f / 100 * invertedSlider + 0.75f
        }
        // The offset equals 127.5 * (1 - factor), so a channel at 127.5 maps to itself for any
        // factor.
        val inversionOffset = (-0.5f * saturationFactor + 0.5f) * 255.0f
        val contrastMatrix = ColorMatrix(
            floatArrayOf(
                saturationFactor, 0f, 0f, 0f, inversionOffset,
                0f, saturationFactor, 0f, 0f, inversionOffset,
                0f, 0f, saturationFactor, 0f, inversionOffset,
                0f, 0f, 0f, 1f, 0f
            )
        )
        // 0 gives 0 (grayscale), 50 gives 1 (unchanged) and 100 gives 2.
        matrix2.setSaturation(desaturateSlider * 0.02f)
        // postConcat applies its argument after the existing matrix, so the order is saturation,
        // then brightness, then contrast.
        matrix2.postConcat(m1)
        matrix2.postConcat(contrastMatrix)
        return matrix2
    }
}
