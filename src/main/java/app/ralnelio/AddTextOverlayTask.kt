/*
 * Places one text overlay on the editor canvas and then styles and animates it. It first turns the
 * stored relative position into left and top margins in container coordinates. Then it inflates an
 * overlay view and registers its TextProperties under a freshly generated view id. It wires the
 * listeners, adds the view to the canvas layer and overlay list, and makes it the editor's active
 * view. Once the overlay is attached, it sets a font style code taken from the font name. Last, it
 * sets gravity from the print data's alignment type and starts the animation selected by
 * animationType.
 */
package app.ralnelio

import android.graphics.PointF
import android.graphics.Typeface
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.animation.AnimationHelper
import app.color.ColorPickerMode
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.model.RalneLioDataModel
import com.elsadex.instaxsquarelink.model.ARTextPrintInfoModel
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity
import com.dordato.texteditor.texteditor.components.AutoResizeTextView
import com.dordato.texteditor.texteditor.model.TextProperties
import core.AppContext
import compat.ColorCompat
import app.databinding.ArEditBinding
import app.editor.ui.OverlayClickListener
import app.editor.ui.TextBoxLayoutListener
import fonts.FontLoader
import app.jalnetec.state.DialogUtils
import app.text.MessageBuilder
import app.jalnetec.ui.UiUtils

/** Adds a text overlay to the editor and applies its font, alignment and animation. */
class AddTextOverlayTask(
    private val textInfo: ARTextPrintInfoModel,
    private val canvasWidth: Int,
    private val canvasOrigin: PointF,
    private val textWidth: Int,
    private val binding: ArEditBinding,
    private val textHeight: Int,
    private val activity: ArEditScreenActivity,
    private val colorValue: Int,
    private val fontId: Int,
    private val printData: RalneLioDataModel,
) : Runnable {
    override fun run() {
        // The centre is the relative position scaled to the canvas plus the canvas origin. For
        // example, 0.5 × 1000 + 40 gives 540.
        val centerX = textInfo.relativePosXPercent * canvasWidth + canvasOrigin.x
        // The call's result is truncated to Int before it is doubled, so both sides get the same
        // whole-pixel amount.
        val horizontalPadding = com.google.android.gms.internal.mlkit_vision_text_common.a_2.b(26.0f, 1).toInt() * 2
        // (textWidth + horizontalPadding) / 2 is Int division. An odd sum loses its half pixel
        // before the Float subtraction.
        val finalLeftMargin = centerX - ((textWidth + horizontalPadding) / 2)
        textInfo.relativePosXPercent
        val yPercent = textInfo.relativePosYPercent

        val location = IntArray(2)
        // Only the y offset is used. It is subtracted below so the top margin is relative to the
        // image container rather than the window.
        binding.imageContainer.getLocationInWindow(location)
        val viewTopOffset = location[1]

        val centerY = yPercent * canvasWidth + canvasOrigin.y
        val verticalPadding = com.google.android.gms.internal.mlkit_vision_text_common.a_2.b(26.0f, 1).toInt() * 2
        val finalTopMargin = centerY - ((textHeight + verticalPadding) / 2) - viewTopOffset

        // When arTextEditor is null this whole block is skipped. The font and alignment steps
        // below still run, each behind its own null check.
        activity.arTextEditor?.let { editor ->
            val textEditor = editor.textEditor

            val textContent = textInfo.textContent
            val rotationValue = textInfo.rotation
            // The start positions add one more unit of the same padding on top of the margins.
            // They are only consumed by the TextBoxLayoutListener attached below.
            val finalLeftStart = finalLeftMargin + com.google.android.gms.internal.mlkit_vision_text_common.a_2.b(26.0f, 1).toInt()
            val finalTopStart = finalTopMargin + com.google.android.gms.internal.mlkit_vision_text_common.a_2.b(26.0f, 1).toInt()

            // The view is inflated without a parent, so its layout params come only from the
            // addView call further down.
            val parentLayout = textEditor.inflater.inflate(R.layout.scan_image_recylcer_item_info, null)
            val virtualLayout = parentLayout.findViewById<TextView>(R.id.capture_preview_thumbnail)
            // The generated id is the key into propertiesById, so it must be assigned before the
            // properties are stored.
            parentLayout.id = View.generateViewId()
            val containerTextBox = parentLayout.findViewById<TextView>(R.id.capture_preview_thumbnail)
            val topLayout = parentLayout.findViewById<LinearLayout>(R.id.alert_dialog_close)
            val containerLayer = parentLayout.findViewById<FrameLayout>(R.id.img_filter_size)
            val objectBox = parentLayout.findViewById<LinearLayout>(R.id.asset_search_box)

            containerLayer.tag = false
            containerTextBox.run {
                text = textContent
                typeface = Typeface.DEFAULT

                // Applies the overlay color and centered gravity to the text box.
                val alignmentSetter = MessageBuilder(4)
                alignmentSetter.setColor(colorValue)
                alignmentSetter.setGravity(17)
                alignmentSetter.applyTo(containerTextBox)

                val colorList = listOf(
                    ColorCompat.getColor(textEditor.context, R.color.white),
                    ColorCompat.getColor(textEditor.context, R.color.gray),
                    ColorCompat.getColor(textEditor.context, R.color.black_default),
                    ColorCompat.getColor(textEditor.context, R.color.blue_default),
                    ColorCompat.getColor(textEditor.context, R.color.black),
                    ColorCompat.getColor(textEditor.context, R.color.weldevik_disneypink_default_color),
                    ColorCompat.getColor(textEditor.context, R.color.weldevik_disneypink_dark_blue),
                    ColorCompat.getColor(textEditor.context, R.color.weldevik_disneypink_yellow),
                    ColorCompat.getColor(textEditor.context, R.color.colorPrimaryDark),
                    ColorCompat.getColor(textEditor.context, R.color.red),
                )
                // indexOf returns the first match, so a color that appears twice in the palette
                // resolves to its lower index. For example, red gives index 9 and COLOR_LIST mode.
                // A color not in the list gives -1, so the stored index is 0 and the mode is
                // HSBA_COLOR.
                val colorIndex = colorList.indexOf(colorValue)
                val color = if (colorIndex != -1) colorIndex else null

                textEditor.propertiesById[parentLayout.id] = TextProperties(
                    17,
                    false,
                    color ?: 0,
                    0,
                    if (color != null) ColorPickerMode.COLOR_LIST else ColorPickerMode.HSBA_COLOR,
                    ColorPickerMode.COLOR_LIST,
                    0,
                    templateRotation = rotationValue,
                )

                topLayout.setOnClickListener(OverlayClickListener(textEditor, parentLayout, 1))
                // The editor itself handles touches on the object box.
                objectBox.setOnTouchListener(textEditor)
                val filterFrame = parentLayout.findViewById<View>(R.id.filterImgLyt)
                textEditor.attachTouchHandler(parentLayout, filterFrame)

                val canvasLayer = textEditor.canvasLayer
                // -1 is MATCH_PARENT for both dimensions, so the overlay spans the whole canvas
                // layer.
                canvasLayer.addView(parentLayout, RelativeLayout.LayoutParams(-1, -1))
                textEditor.overlayViews.add(parentLayout)

                android.support.v4.media.a_2.r(parentLayout)
                // Final placement waits until the overlay has been laid out. The listener receives
                // the text size, the rotation and the start positions computed above.
                parentLayout.viewTreeObserver.addOnGlobalLayoutListener(TextBoxLayoutListener(parentLayout, textEditor, textHeight, textWidth, rotationValue, finalLeftStart, finalTopStart))

                textEditor.textEditorUpdate?.let {
                    textEditor.overlayViews.size
                }
                canvasLayer.requestLayout()
                // The overlay becomes the active view only after it has been attached and recorded
                // in overlayViews.
                textEditor.activeView = parentLayout
            }
        }

        // Applies the selected font to the overlay.
        FontLoader.getFont(activity, fontId)?.let { tf ->
            activity.arTextEditor?.let { editor ->
                val fontStyleNoFont = textInfo.fontName
                // The font name's resource id is mapped to a style code from 2 to 12. Any id not
                // listed falls back to 1.
                val fontStyleInt = when (AppContext.fontIdForName(fontStyleNoFont)) {
                    R.string.helvetica_regular -> 2
                    R.string.helvetica_light -> 3
                    R.string.helvetica_narrow -> 4
                    R.string.helvetica_condensed_bold -> 5
                    R.string.helvetica_neue_bold -> 6
                    R.string.helvetica_neue_medium -> 7
                    R.string.helvetica_light_oblique -> 8
                    R.string.helvetica_neue -> 9
                    R.string.helvetica_neue_light -> 10
                    R.string.helvetica_light_neue -> 11
                    R.string.helvetica_bold -> 12
                    else -> 1
                }

                editor.textEditor.setFont(tf, fontStyleInt)
            }
        }

        // Applies the alignment and the entry animation to the overlay text.
        val overlayText = activity.arTextEditor?.getEditorView()?.findViewById<AutoResizeTextView>(R.id.capture_preview_thumbnail)
        // Alignment comes from printData's model, not from textInfo. 0x13 is left plus vertical
        // centre, 17 is centre, and 0x15 is right plus vertical centre. Any other value, or a null
        // model, leaves the gravity unchanged.
        when (printData.arTextPrintInfoModel?.alignmentType) {
            0 -> overlayText?.gravity = 0x13
            1 -> overlayText?.gravity = 17
            2 -> overlayText?.gravity = 0x15
        }

        // When the text view is not found, no animation starts. An animationType outside 1 to 4
        // also starts none.
        if (overlayText != null) {
            when {
                textInfo.animationType == 1 -> UiUtils.playPulseAnimation(ActivityAction(activity, 6), overlayText, null, false)
                textInfo.animationType == 3 -> AppContext.startTextAnimation(ActivityAction(activity, 7), overlayText, null, false)
                textInfo.animationType == 2 -> AnimationHelper.runTextAnimation(ActivityAction(activity, 8), overlayText, null, false)
                textInfo.animationType == 4 -> {
                    // The shared typing state is reset and the text emptied, so typeText types the
                    // full content from an empty view.
                    DialogUtils.pendingTyping = null
                    DialogUtils.isTyping = false
                    overlayText.text = ""
                    DialogUtils.typeText(activity, overlayText, textInfo.textContent, textInfo.textColor, false, null)
                }
            }
        }
    }
}
