package app.dispatch

import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Bound views of a screen or dialog, chosen by constructor.
 */
class BackgroundFilterEditor : app.crop.ProgressListener {
    @JvmField
    var root: View? = null

    // The terms of use screen.
    @JvmField
    var continueButton: View? = null

    @JvmField
    var topDivider: View? = null

    @JvmField
    var bottomDivider: View? = null

    @JvmField
    var webView: WebView? = null

    // The print copies dialog: buttons and labels of the copy counter.
    @JvmField
    var buttonA: View? = null

    @JvmField
    var buttonB: View? = null

    @JvmField
    var labelA: View? = null

    @JvmField
    var labelB: View? = null

    @JvmField
    var animationView: View? = null

    @JvmField
    var messageView: View? = null

    // The editor's text menu (EditBottomMenuFragment): its text panel, colour bar and option bar.
    @JvmField
    var textEditPanel: Any? = null

    @JvmField
    var optionsLayout: View? = null

    @JvmField
    var optionsBar: Any? = null

    // A text box of the editor's text overlay: its manager, root view, frame and text view.
    @JvmField
    var manager: Any? = null

    @JvmField
    var view: View? = null

    @JvmField
    var container: View? = null

    @JvmField
    var textView: View? = null

    // A collage cell's crop being saved (CollagePrintFragment.loadImageAt): the fragment, the
    // cell, the step callback that collects the saved files, and the save's id.
    @JvmField
    var cropCallback: ((Any?) -> Unit)? = null

    @JvmField
    var saveId: java.util.UUID? = null

    /** A collage cell's crop being saved. */
    constructor(
        fragment: app.collage.CollagePrintFragment,
        imageView: com.elsadex.instaxsquarelink.ui.customviews.CustomImageView,
        callback: (Any?) -> Unit,
        saveId: java.util.UUID
    ) {
        this.manager = fragment
        this.view = imageView
        this.cropCallback = callback
        this.saveId = saveId
    }

    /**
     * The cell's crop was saved: the callback gets the file and the cell's position in the
     * template (its tag).
     */
    override fun onSuccess(path: String) {
        val cell = view as com.elsadex.instaxsquarelink.ui.customviews.CustomImageView
        cropCallback?.invoke(Pair(path, cell.tagValue))
    }

    /** A failed save counts as a blank result, so the collection still moves on to the next cell. */
    override fun onFailure(message: String) {
        val cell = view as com.elsadex.instaxsquarelink.ui.customviews.CustomImageView
        cropCallback?.invoke(Pair("", cell.tagValue))
    }

    /** A text box of the editor's text overlay. */
    constructor(manager: app.editor.ui.TextOverlayManager, view: View, container: View, textView: View) {
        this.manager = manager
        this.view = view
        this.container = container
        this.textView = textView
    }

    /** The editor's text menu. */
    constructor(
        root: ConstraintLayout,
        textEditPanel: app.databinding.TextEditPanelBinding,
        optionsLayout: android.widget.LinearLayout,
        optionsBar: app.databinding.OptionsBarBinding
    ) {
        this.root = root
        this.textEditPanel = textEditPanel
        this.optionsLayout = optionsLayout
        this.optionsBar = optionsBar
    }

    /** The terms of use screen. */
    constructor(root: ConstraintLayout, continueButton: RelativeLayout, topDivider: View, bottomDivider: View, webView: WebView) {
        this.root = root
        this.continueButton = continueButton
        this.topDivider = topDivider
        this.bottomDivider = bottomDivider
        this.webView = webView
    }

    /** The print copies dialog. */
    constructor(
        root: FrameLayout,
        increaseButton: ImageButton,
        decreaseButton: ImageButton,
        copiesText: TextView,
        animationView: ImageView,
        waitingMessage: TextView,
        printLabel: TextView,
    ) {
        this.root = root
        buttonA = increaseButton
        buttonB = decreaseButton
        labelA = copiesText
        labelB = printLabel
        this.animationView = animationView
        messageView = waitingMessage
    }
}
