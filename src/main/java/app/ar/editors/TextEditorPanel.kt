/*
 * Owns the text overlay editor built over the edit screen's layouts, together with the text style
 * state (colour or gradient, alpha, font, animation and alignment), and applies that state to
 * whichever overlay view is active. Colour flows from colorOption through applyTextColor into the
 * overlay, and exportText applies it before opening the edit dialog with the colour as hex.
 * Preview animations run on animators held statically in UiUtils, AppContext and AnimationHelper;
 * cancelAnimations stops them and can also reset the shared DialogUtils state. updateSeekBar maps
 * the active frame's width onto the size seek bar.
 */
package app.ar.editors

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.ar.AlignItem
import app.ar.AlignType
import app.ar.AnimItem
import app.ar.AnimationType
import app.ar.FrameModel
import app.ar.ModelState
import app.ar.FontItem
import app.ar.PenColorItem
import app.databinding.ArEditBinding
import app.jalnetec.state.DialogUtils
import app.jalnetec.ui.UiUtils
import app.animation.AnimationHelper
import app.bridge.ImageCaptureRequester
import app.color.ColorPickerMode
import compat.ColorCompat
import core.AppContext
import app.editor.ui.TextOverlayManager
import app.magnifier.MagnifierController
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity
import com.dordato.texteditor.texteditor.components.AutoResizeTextView

internal class TextEditorPanel(val activity: ArEditScreenActivity, val binding: ArEditBinding) {
    // getTextEditor() below is the first commit's accessor; the property's own getter gets another JVM name.
    @get:JvmName("textEditorValue")
    val textEditor = TextOverlayManager(
        ImageCaptureRequester(
            activity,
            binding.editorLayout,
            binding.guidelineView,
            binding.editorOverlayLayout,
            binding.editorBackgroundLayout
        )
    )

    var useGradient = false
    var colorOption = ModelState(
        R.drawable.bg_color_btn_selected,
        R.color.red,
        12,
        false
    )

    var currentFrame: FrameModel? = null
    var alignmentStyle: AlignItem? = null
    var fillStyle = AnimItem(
        R.drawable.ic_eraser,
        AnimationType.NO_ANIM
    )

    var textStyle: MagnifierController? = null
    var outlineStyle = FrameModel(R.drawable.watermark_01)

    var iconStyle: AnimItem? = null
    var alpha = 0
    var topMargin = 0
    var leftMargin = 0
    var borderAlignment = AlignItem(R.drawable.ic_align_center, AlignType.ALIGN_CENTER)

    // Committed choices of the option lists and their working copies while a list is open.
    var selectedFont = FontItem(R.font.ar_font_01)
    var tempFont: FontItem? = null
    /**
     * Both getters return the same colorOption object, so a change seen through either is seen
     * through the other.
     */
    val selectedColor: ModelState get() = colorOption
    val gradientConfig: ModelState get() = colorOption
    val animationType: AnimItem get() = fillStyle
    var tempAnimationType: AnimItem? = null
    val currentAlignment: AlignItem get() = borderAlignment
    var tempAlignment: AlignItem? = null
    val alignStyle: AlignItem? get() = alignmentStyle
    var selectedDoodleColor: PenColorItem? = null
    var tempSelectDoodleColor: PenColorItem? = null
    val colorPickerViewModel: MagnifierController? get() = textStyle

    val callbacks: TextEditorCallbacks

    /**
     * Three separate TextEditorCallbacks are created; each holds only this panel, so they behave
     * the same.
     */
    init {
        textEditor.callback = TextEditorCallbacks(this)
        textEditor.onResizeListener = TextEditorCallbacks(this)
        callbacks = TextEditorCallbacks(this)
    }

    fun getEditorView(): View? {
        return textEditor.activeView
    }

    fun textOverlay(): TextOverlayManager = textEditor

    fun getTextEditor(): TextOverlayManager {
        return textEditor
    }

    fun hasItems(): Boolean {
        return textEditor.overlayViews.isNotEmpty()
    }

    fun applyTextColor() {
        var myEditView = getEditorView()
        if (myEditView != null) {
            val tv: TextView? = myEditView.findViewById(R.id.textView)
            // Clearing the shader first drops any gradient left on the paint, which would
            // otherwise be drawn instead of the plain colour.
            tv?.paint?.apply {
                shader = null
            }
        }
        val currentMode = ColorPickerMode.HSBA_COLOR
        if (useGradient) {
            // The alpha field is passed in both cases. With useGradient the stored gradientColor
            // is used; otherwise colorRes is resolved to a colour int.
            textEditor.setTextColor2(colorOption.gradientColor, currentMode, alpha)
        } else {
            val color = ColorCompat.getColor(activity, colorOption.colorRes)
            textEditor.setTextColor2(color, currentMode, alpha)
        }
    }

    fun resizeTextView() {
        // Returns when no text is active. After that, the text_resize_ll frame and the textView
        // are required, and !! throws if either is missing.
        val myEditView = getEditorView() ?: return
        val myTextView: AutoResizeTextView? = myEditView.findViewById(R.id.textView)
        val editLayout: FrameLayout? = getEditorView()?.findViewById(R.id.text_resize_ll)
        val editHeight = editLayout!!.measuredHeight
        val editWidth = editLayout.measuredWidth
        // The stored size never drops below both cross paddings plus the minimum size; for
        // example, a 12 px padding gives at least 24 + minSize in each dimension.
        val padding = (activity.resources.getDimension(R.dimen.ic_cross_padding) * 2).toInt() + TextOverlayManager.minSize
        var width = if (editWidth < padding) padding else editWidth
        val height = if (editHeight < padding) padding else editHeight
        val x = editLayout.x
        val y = editLayout.y
        val rotation = editLayout.rotation
        // The frame's measured size, position and rotation become the text view's original layout
        // values.
        myTextView!!.originalLayoutWidth = width
        myTextView.originalLayoutHeight = height
        myTextView.defaultRotation = rotation
        val layoutPosition = myTextView.originalLayoutPosition
        layoutPosition.x = x
        layoutPosition.y = y
    }

    fun exportText(isTouched: Boolean, callback: TextEditorCallbacks?) {
        DialogUtils.activeDialog = null
        // canDismiss stays false only when cancelAnimations below skips its reset, that is, when
        // the animation type's code is 4.
        DialogUtils.canDismiss = false
        cancelAnimations(false)
        applyTextColor()

        var textColor = activity.getColor(colorOption.colorRes)
        if (useGradient) {
            textColor = colorOption.gradientColor
        }
        // When no text is active, the animations are still cancelled and the colour applied before
        // this return.
        val myEditView = getEditorView() ?: return
        val textContent: TextView? = myEditView.findViewById(R.id.textView)
        if (textContent != null) {
            DialogUtils.showTextEditDialog(
                activity,
                textContent,
                textContent.text.toString(),
                String.format("#%06X", 0xFFFFFF and textColor),
                isTouched,
                callback
            )
        }
    }

    /**
     * The slide and zoom animations target the text_resize_ll frame, while the fade targets
     * textView. Each does nothing when its view is missing.
     */
    fun animateLayoutSlide(isTouched: Boolean, callback: TextEditorCallbacks?) {
        var textView = getEditorView()
        if (textView != null) {
            textView = textView.findViewById<FrameLayout>(R.id.text_resize_ll)
            if (textView != null) {
                // Each animation gets an ActionCallback code (0 for pulse, 1 for zoom, 2 for fade)
                // plus the caller's callback and touch flag.
                UiUtils.playPulseAnimation(ActionCallback(this, 0), textView, callback, isTouched)
            }
        }
    }

    fun animateLayoutZoom(isTouched: Boolean, callback: TextEditorCallbacks?) {
        var textView = getEditorView()
        if (textView != null) {
            textView = textView.findViewById<FrameLayout>(R.id.text_resize_ll)
            if (textView != null) {
                AppContext.animateZoom(ActionCallback(this, 1), textView, callback, isTouched)
            }
        }
    }

    fun animateTextFade(isTouched: Boolean, callback: TextEditorCallbacks?) {
        var textView = getEditorView()
        if (textView != null) {
            textView = textView.findViewById<TextView>(R.id.textView)
            if (textView != null) {
                AnimationHelper.animateFade(ActionCallback(this, 2), textView, callback, isTouched)
            }
        }
    }

    fun cancelAnimations(force: Boolean) {
        // The same animator teardown as DoodlePenController.cancelAnimations, in a different
        // order; here the dialog state may also be reset.
        UiUtils.scaleYAnimator?.cancel()
        UiUtils.scaleYAnimator?.removeAllListeners()
        UiUtils.scaleYAnimator = null

        UiUtils.scaleXAnimator?.cancel()
        UiUtils.scaleXAnimator?.removeAllListeners()
        UiUtils.scaleXAnimator = null

        AnimationHelper.currentAnimator?.cancel()
        AnimationHelper.currentAnimator = null

        AppContext.activityAnimator?.cancel()
        AppContext.activityAnimator = null

        // Forced calls always reset the dialog state; otherwise it is left alone while the
        // animation type's code is 4.
        if (force || fillStyle.animType.code != 4) {
            DialogUtils.activeDialog = null
            DialogUtils.canDismiss = true
        }
    }

    fun updateSeekBar() {
        // Stays 1 unless the frame is wider than its minimum, so a missing or minimal frame sets
        // the bar to 1.
        var target = 1
        var myEditView = getEditorView()
        if (myEditView != null) {
            myEditView = myEditView.findViewById<FrameLayout>(R.id.text_resize_ll)
            if (myEditView != null) {
                val buffer = (activity.resources.getDimension(R.dimen.ic_cross_padding) * 2).toInt()
                val padding = myEditView.layoutParams.width - (buffer + TextOverlayManager.minSize)

                // Map the width above the minimum size onto a percentage of the allowed range
                if (padding > 0) {
                    val totalRange = TextOverlayManager.maxSize - TextOverlayManager.minSize
                    // Example with a 40 px buffer, minSize 100 and maxSize 500: a width of 300
                    // leaves 160 over the minimum, and 160 / 400 gives 40.
                    target = ((padding.toFloat() / totalRange) * 100).toInt()
                }
            }
        }

        // Results of 0 or above the bar's max leave the progress unchanged.
        if (target in 1..binding.sizeSeekBar.max) {
            binding.sizeSeekBar.progress = target
        }
    }
}
