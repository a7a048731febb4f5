/*
 * Connects a panel of circular seekbars to the text overlay being edited. The init block looks up
 * each seekbar in root and attaches its listener. Scale and rotation drive the overlay's transform
 * through applyTransform. Hue, saturation, brightness and alpha are combined by applyColor into an
 * ARGB int, which goes to onColorChanged. The sync methods work the other way, reading the active
 * overlay's size, rotation and color back into seekbar positions. Hue and saturation are also
 * stored per view in TextProperties, so colors that lose them (black, grey) can be restored.
 */
package app.imageeditor.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.bridge.BridgeRunnable as TaskRunnable
import app.dispatch.Dispatcher
import app.editor.ui.TextOverlayManager
import app.listeners.ActionClickListener
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.customviews.CircularSeekBar
import com.dordato.texteditor.texteditor.model.TextProperties

class ColorPanelController(
    val editorState: ColorEditorOwner,
    val root: ConstraintLayout,
    val applyButton: ImageView,
    val cancelButton: ImageView,
    val onColorChanged: TextStyleCallback,
    val onChanged: NoArgCallback
) {
    lateinit var scaleSeekbar: CircularSeekBar
    lateinit var rotationSeekbar: CircularSeekBar
    lateinit var colorHueSeekbar: CircularSeekBar
    lateinit var colorSatSeekbar: CircularSeekBar
    lateinit var colorBrightSeekbar: CircularSeekBar
    lateinit var colorAlphaSeekbar: CircularSeekBar

    init {
        // This is posted before the seekbars are looked up, but it runs no sooner than 400 ms
        // later on the constructing thread's looper, after init has assigned every lateinit
        // seekbar field.
        Handler().postDelayed(TaskRunnable(this, 9), 400)
        scaleSeekbar = root.findViewById(R.id.scale_seekbar)
        rotationSeekbar = root.findViewById(R.id.rotation_seekbar)
        colorHueSeekbar = root.findViewById(R.id.color_hue_seekbar)
        colorSatSeekbar = root.findViewById(R.id.color_sat_seekbar)
        colorBrightSeekbar = root.findViewById(R.id.color_bright_seekbar)
        colorAlphaSeekbar = root.findViewById(R.id.color_alpha_seekbar)
        scaleSeekbar.setOnSeekBarChangeListener(Dispatcher(editorState, this, 5))
        rotationSeekbar.setOnSeekBarChangeListener(CircularSeekBarListener(this, 0))
        // Listener indexes follow array order: rotation uses 0, hue 1, saturation 2, brightness 3
        // and alpha 4, so reordering this array changes which channel each seekbar is tied to.
        arrayOf(colorHueSeekbar, colorSatSeekbar, colorBrightSeekbar, colorAlphaSeekbar).forEachIndexed { index, seekbar ->
            seekbar.setOnSeekBarChangeListener(CircularSeekBarListener(this, index + 1))
        }
        applyButton.setOnClickListener(ColorModeClickListener(editorState, 2))
        arrayOf(cancelButton).forEach { it.setOnTouchListener(AlphaTouchListener(0.3f, 1)) }
        cancelButton.setOnClickListener(ActionClickListener(this, 2))
        // Both buttons start hidden whatever listeners they carry.
        applyButton.setVisibility(View.INVISIBLE)
        cancelButton.setVisibility(View.INVISIBLE)
    }

    // Names the editor's callbacks use for the two syncs below.
    fun syncScaleSeekBar() = syncScaleFromView()

    fun syncPositionSeekBars() = syncRotationFromView()

    // Maps the overlay's width back to a scale percentage on the seekbar
    fun syncScaleFromView() {
        // Nothing changes when there is no active view or it has no editorLayout.
        val v = editorState.textEditor.activeView?.findViewById<FrameLayout>(R.id.editorLayout)
        if (v == null) return
        try {
            val w = v.layoutParams.width
            val extra = (editorState.context.resources.getDimension(com.elsadex.instaxsquarelink.R.dimen.text_padding) * 2).toInt()
            val minSize = TextOverlayManager.minSize
            val range = TextOverlayManager.maxSize - minSize
            // Removes twice the text padding and the minimum size, leaving how far the overlay is
            // above its smallest size; e.g. padding 10, min 100, max 600, width 370 gives dw 250,
            // pct 0.5, progress 50.
            val dw = w - (extra + minSize)
            // A width at or below the minimum maps to 0.01, which becomes progress 1 rather than
            // 0.
            val pct = if (dw <= 0) 0.01f else dw.toFloat() / range.toFloat()
            val progress = (pct * 100f).toInt()
            // Progress outside 1..max, such as from a width above maxSize, leaves the seekbar
            // where it was.
            if (1 <= progress && progress <= scaleSeekbar.max) {
                scaleSeekbar.setProgress(progress)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Progress 0..100 covers a rotation of -180..180 degrees
    fun syncRotationFromView() {
        try {
            val v = editorState.textEditor.activeView?.findViewById<FrameLayout>(R.id.editorLayout)
            // Each progress step is 3.6 degrees around a centre of 50: rotation 90 gives 75, -180
            // gives 0. With no active view the !! throws and the catch only prints it.
            val progress = ((v!!.getRotation() / 3.6f) + 50f).toInt()
            // Rotations past ±180 fall outside 0..100 and are ignored.
            if (progress <= 100 && progress >= 0) {
                rotationSeekbar.setProgress(progress)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun syncColorSeekbars() {
        val color = editorState
        val editor = color.textEditor
        val bgMode = color.colorTarget == ColorTargetType.TEXT_BG_COLOR
        val activeView = editor.activeView
        // In background mode the color comes from removeTextBg, with 0 (transparent) when it has
        // no background; otherwise the text color is used. With no active view, -1 is used, which
        // is opaque white.
        val existingColor = if (activeView != null) {
            val textView = activeView.findViewById<TextView>(R.id.userInputText)
            if (bgMode) {
                val bg = activeView.findViewById<FrameLayout>(R.id.removeTextBg)
                // The background must be a ColorDrawable for this cast to succeed.
                if (bg.getBackground() != null) (bg.getBackground() as ColorDrawable).getColor()
                else 0
            } else {
                textView.getCurrentTextColor()
            }
        } else {
            -1
        }
        // Alpha stays 0..255 for the alpha seekbar, and hue is in degrees. Saturation and value
        // are scaled to percentages; e.g. opaque red gives alpha 255, hue 0, sat 100, bright 100.
        val alpha = Color.alpha(existingColor)
        val hsv = FloatArray(3)
        Color.colorToHSV(existingColor, hsv)
        val hue = hsv[0]
        var satPct = hsv[1] * 100f
        var brightPct = hsv[2] * 100f
        // A black or grey color carries no hue (and black no saturation), so the stored values are used
        if (brightPct == 0f) {
            setColorProgress(this,
                alpha,
                if (bgMode) editor.selectedProperties.backgroundHue else editor.selectedProperties.textHue,
                if (bgMode) editor.selectedProperties.backgroundSaturation else editor.selectedProperties.textSaturation,
                brightPct)
        } else if (satPct == 0f) {
            setColorProgress(this,
                alpha,
                if (bgMode) editor.selectedProperties.backgroundHue else editor.selectedProperties.textHue,
                satPct,
                brightPct)
        } else {
            setColorProgress(this, alpha, hue, satPct, brightPct)
        }
    }

    /**
     * Both progresses go to the editor raw, so rotation arrives in the 0..100 form described
     * above, not in degrees.
     */
    fun applyTransform() {
        val editor = editorState.textEditor
        editor.applySliderValue(scaleSeekbar.getProgress(), rotationSeekbar.getProgress())
    }

    companion object {
        @JvmStatic
        fun applyColor(controller: ColorPanelController) {
            // Hue progress is used directly as degrees, while saturation and brightness progress
            // are divided by 100 into the 0..1 range HSVToColor expects.
            val hsv = floatArrayOf(
                controller.colorHueSeekbar.getProgress().toFloat(),
                controller.colorSatSeekbar.getProgress() / 100.0f,
                controller.colorBrightSeekbar.getProgress() / 100.0f
            )
            val editor = controller.editorState
            val owner = editor.textEditor
            val isBgMode = editor.colorTarget == ColorTargetType.TEXT_BG_COLOR
            // Stored undivided (0..100), matching the percentage that syncColorSeekbars passes
            // back to setColorProgress.
            val satValue = controller.colorSatSeekbar.getProgress().toFloat()
            val activeView = owner.activeView
            val propertiesMap = owner.propertiesById
            if (activeView != null) {
                if (isBgMode) {
                    // A view id with no TextProperties entry stores nothing.
                    val props = propertiesMap[activeView.id] as TextProperties?
                    if (props != null) props.backgroundSaturation = satValue
                } else {
                    val props = propertiesMap[activeView.id] as TextProperties?
                    if (props != null) props.textSaturation = satValue
                }
            }
            val hueValue = controller.colorHueSeekbar.getProgress().toFloat()
            val viewForHue = owner.activeView
            if (viewForHue != null) {
                if (isBgMode) {
                    val props = propertiesMap[viewForHue.id] as TextProperties?
                    if (props != null) props.backgroundHue = hueValue
                } else {
                    val props = propertiesMap[viewForHue.id] as TextProperties?
                    if (props != null) props.textHue = hueValue
                }
            }
            val base = Color.HSVToColor(hsv)
            // Alpha progress becomes the alpha channel directly; e.g. hue 0, sat 100, bright 100,
            // alpha 128 yields 0x80FF0000.
            val withAlpha = Color.argb(
                controller.colorAlphaSeekbar.getProgress(),
                Color.red(base),
                Color.green(base),
                Color.blue(base)
            )
            controller.onColorChanged.invoke(withAlpha)
        }

        @JvmStatic
        fun setRotationProgress(controller: ColorPanelController, rotation: Int) {
            // The transform is applied straight away, with the current scale progress alongside
            // the new rotation.
            controller.rotationSeekbar.setProgress(rotation)
            controller.applyTransform()
        }

        @JvmStatic
        fun setColorProgress(controller: ColorPanelController, alpha: Int, hue: Float, sat: Float, bright: Float) {
            // onChanged runs before the seekbars move; each Float is truncated, so 49.8 becomes
            // 49.
            controller.onChanged.invoke()
            controller.colorHueSeekbar.setProgress(hue.toInt())
            controller.colorSatSeekbar.setProgress(sat.toInt())
            controller.colorBrightSeekbar.setProgress(bright.toInt())
            controller.colorAlphaSeekbar.setProgress(alpha)
        }
    }
}
