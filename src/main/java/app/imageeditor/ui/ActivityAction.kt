/*
 * Bundles one of three deferred UI actions behind a no-argument callback: the kind is chosen when
 * the object is built, and the action runs later through invoke. Kind 0 dismisses a dialog and
 * adds styled text to an ImageEditorActivity. It does this either as a speech bubble view wired
 * with tail, touch and layout listeners, or through the activity's text editor. Kind 1 passes a
 * history entry and its dialog to ImageHistoryPreviewActivity.deleteHistoryEntry, and any other
 * kind starts image selection from a TopScreenActivity in AR scan mode. The fields hold different
 * types for each kind, so constructor arguments must match the kind, or the casts in invoke throw
 * ClassCastException.
 */
package app.imageeditor.ui

import android.app.Dialog
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.jalnetec.display.PrintContentType
import app.jalnetec.display.PrintMode
import app.bridge.DelegatingHandler
import app.collage.CollagePrintFragment
import app.db.entity.ImageHistoryEntity
import app.dispatch.MultiHolder
import app.editor.ui.TextProperty
import fonts.FontLoader
import app.imaging.CameraImageHelper
import app.preview.PrintTypeInfo
import app.textedit.layout.BubbleTailClickListener
import app.textedit.layout.EllipsizeLayoutListener
import app.textedit.layout.LayoutActionListener
import app.textedit.layout.TouchHandler
import app.text.MessageBuilder
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.elsadex.instaxsquarelink.ui.print_history.ImageHistoryPreviewActivity
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import com.dordato.texteditor.texteditor.model.TextProperties
import imagepicker.ui.ImagePickerConfiguration
import java.io.Serializable

class ActivityAction : Function0<Unit> {
    /**
     * Selects the branch in invoke: 0 adds text, 1 deletes a history entry, and anything else
     * starts image selection.
     */
    val kind: Int
    /**
     * Holds a Dialog for kinds 0 and 1, but the calling TopScreenActivity for every other kind,
     * whatever its name suggests.
     */
    val dialog: Any?
    val target: Any?

    val extra: Serializable?

    constructor(host: ImageHistoryPreviewActivity, index: ImageHistoryEntity, dialog: Dialog) {
        // Fixed to the history-deletion branch, so this constructor needs no kind argument.
        kind = 1
        this.dialog = dialog
        this.target = host
        // The entity must be Serializable at runtime, or construction fails here with
        // ClassCastException.
        this.extra = index as Serializable
    }

    /**
     * General constructor: extra must be null or Serializable, or this cast throws; kind 0 later
     * reads it as a String and other kinds above 1 as a PrintContentType.
     */
    constructor(dialog: Any?, kind: Int, target: Any?, extra: Any?) {
        this.kind = kind
        this.dialog = dialog
        this.target = target
        this.extra = extra as Serializable?
    }

    override fun invoke() {
        when (kind) {
            0 -> {
                val handler = target as ImageEditorActivity
                (dialog as Dialog).dismiss()
                // Text edit mode is entered only for local printing; the network path builds its
                // own bubble below instead.
                if (!handler.isNetworkPrint) {
                    handler.enterTextEditMode()
                }
                val font =
                    FontLoader.loadFont(handler, R.font.gsans_bold)
                // Collects the styling for the new text (gravity, color and, in network mode, the
                // bold font family), which is later applied by applyTo or passed to addTextView.
                val toolbar = MessageBuilder(4)
                if (handler.isNetworkPrint) {
                    toolbar.setGravity(Gravity.CENTER_VERTICAL or Gravity.START)
                    toolbar.setTextColor(handler.getColor(R.color.text_black))
                    // If the font cannot be loaded, the text keeps its default family rather than
                    // failing.
                    if (font != null) {
                        toolbar.attributes.put(TextProperty.FONT_FAMILY, font)
                    }
                } else {
                    toolbar.setGravity(Gravity.CENTER)
                    toolbar.setTextColor(handler.getColor(R.color.error_text))
                }
                if (handler.isNetworkPrint) {
                    val p13n = handler.toolbarMenuFragment
                    p13n.hideEditMenu(false)
                    // Zero means the bubble keeps the text size from its layout, and it stays zero
                    // unless the print fragment is a collage.
                    var iSize = 0f
                    if (handler.isNetworkPrint) {
                        var _printFragment = handler.printFragment
                        if (_printFragment is CollagePrintFragment) {
                            _printFragment = _printFragment as CollagePrintFragment
                            val bubbleHeight = _printFragment.weldevikCardView.contentHolder.measuredWidth
                            // Scales the text to the content width by 0.7 × 0.065 = 0.0455: a 1000
                            // px wide holder gives 45.5 px text, while an unmeasured holder gives
                            // 0 and keeps the layout size.
                            iSize = bubbleHeight * 0.7f * 0.065f
                        }
                    }
                    val parent = handler.speechBubbleEditor
                    // Inflated without a parent, so the bubble takes the layout params passed to
                    // addView further down.
                    val resource = parent.inflater.inflate(R.layout.speech_bubble, null)
                    val text = extra as String?
                    val exsistingView = resource.findViewById<TextView>(R.id.tvEditTextTap)
                    // A fresh id per bubble keeps several bubbles apart, and the same id keys this
                    // bubble's TextProperties in propertiesById.
                    resource.id = View.generateViewId()
                    val textTap = resource.findViewById<TextView>(R.id.tvEditTextTap)
                    val ivRight = resource.findViewById<ImageView>(R.id.ivRightAccent)
                    val ivLeft = resource.findViewById<ImageView>(R.id.ivLeftAccent)
                    val container = resource.findViewById<FrameLayout>(R.id.editorLayout)
                    val container2 = resource.findViewById<LinearLayout>(R.id.editorActions)
                    android.support.v4.media.a_2.x(ivRight)
                    container2.visibility = View.GONE
                    container.tag = true
                    textTap.text = text
                    if (iSize != 0f) {
                        textTap.setTextSize(TypedValue.COMPLEX_UNIT_PX, iSize)
                    }
                    toolbar.applyTo(textTap)
                    parent.propertiesById[resource.id] = TextProperties()
                    // The last argument tells the listener which tail was tapped: 0 for the right
                    // accent, 1 for the left.
                    ivRight.setOnClickListener(BubbleTailClickListener(parent, resource, 0))
                    ivLeft.setOnClickListener(BubbleTailClickListener(parent, resource, 1))
                    val clickableArea = resource.findViewById<View>(R.id.rlBubble)
                    val editable = clickableArea.findViewById<TextView>(R.id.tvEditTextTap)
                    val touchHandler = TouchHandler(parent.container, parent.context)
                    touchHandler.selectedView = clickableArea
                    touchHandler.textSelection = MultiHolder(parent, 1, resource, editable)
                    // guidelineHolder is set through the class, so each new bubble replaces the
                    // one holder shared by all TouchHandler instances.
                    TouchHandler.guidelineHolder = DelegatingHandler(parent, 8)
                    editable.setOnTouchListener(touchHandler)
                    val speechBubbleParam = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    speechBubbleParam.setMargins(
                        parent.config.rightMargin.toInt(),
                        parent.config.leftMargin.toInt(),
                        parent.config.bottomMargin.toInt(),
                        parent.config.topMargin.toInt()
                    )
                    // The bubble is both attached to the container and appended to viewList; code
                    // that removes it from one must also remove it from the other to keep them in
                    // step.
                    parent.container.addView(resource, speechBubbleParam)
                    parent.viewList.add(resource)
                    val bubbleCount = if (parent.activityHost != null) { parent.viewList.size } else 0
                    resource.viewTreeObserver.addOnGlobalLayoutListener(LayoutActionListener(resource, 0))
                    // Both global layout listeners run on a later layout pass, once the new views
                    // have real sizes; at this point they are still unmeasured.
                    textTap.viewTreeObserver.addOnGlobalLayoutListener(EllipsizeLayoutListener(textTap, parent))
                    parent.container.requestLayout()
                    // The newest bubble becomes rootView, replacing whatever view was stored there
                    // before.
                    parent.rootView = resource
                } else {
                    // Local printing passes the text and styling to the activity's text editor
                    // instead of building a bubble here.
                    handler.textEditor.addTextView(extra as String?, toolbar, false)
                }
            }
            1 -> {
                // Deletion and dialog handling are delegated entirely to the activity's static
                // helper.
                ImageHistoryPreviewActivity.deleteHistoryEntry(
                    target as ImageHistoryPreviewActivity,
                    extra as ImageHistoryEntity,
                    dialog as Dialog
                )
            }
            else -> {
                // Fields are reused in this branch: dialog holds the calling activity, target the
                // picker configuration, and extra the content type.
                val hub = dialog as TopScreenActivity
                val policy = target as ImagePickerConfiguration
                val start = extra as PrintContentType
                // The print type is always AR scan and the fourth argument is always null,
                // regardless of the fields.
                CameraImageHelper.startImageSelection(
                    hub,
                    policy,
                    PrintTypeInfo(PrintMode.AR_SCAN),
                    null,
                    start
                )
            }
        }
    }
}
