package com.elsadex.instaxsquarelink.ui.imageeditor

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.ColorMatrix
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import app.bluetooth.PrinterStatus
import app.collage.CollagePrintFragment
import app.collage.TemplateEditFragment
import app.db.entity.InboxEntity
import app.editor.ui.TextOverlayManager
import app.gesture.TouchListener
import app.imageeditor.ui.BottomMenuCallback
import app.imageeditor.ui.BottomMenuFragment
import app.imageeditor.ui.CancelClickListener
import app.imageeditor.ui.EditBottomMenuFragment
import app.imageeditor.ui.EditModeKind
import app.imageeditor.ui.EditorHost
import app.imageeditor.ui.FgIconEditFragment
import app.imageeditor.ui.FgIconEditToolbarCallback
import app.imageeditor.ui.ImageEditorCallbacks
import app.imageeditor.ui.ImageEditorCallbacks2
import app.imageeditor.ui.ImageEditorNavigator
import app.imageeditor.ui.ImageEditorTask
import app.imageeditor.ui.ImageEditorTouchListener
import app.imageeditor.ui.PrintCallbacks
import app.imageeditor.ui.ShareLinkOrQrHandler
import app.imageeditor.ui.PrintController
import app.imageeditor.ui.PrintImageHandler
import app.imageeditor.ui.PrintPhotoAnalytics
import app.imageeditor.ui.PrintType
import app.imageeditor.ui.ThrottledFragment
import app.jalnetec.display.PrintMode
import app.jalnetec.display.RalneLioStatus
import app.jalnetec.state.DialogUtils
import app.jalnetec.state.FilterMode
import app.jalnetec.util.WeldevikUtils
import app.model.PrintShareInfo
import app.overlay.IconItem
import app.overlay.IconLayoutManager
import app.print.BaseEditFragment
import app.print.BaseEditFragmentListener
import app.print.BaseScreenActivity
import app.settings.AppHelper
import app.simpleprint.SimplePrintFragment
import app.textedit.layout.SpeechBubbleEditor
import app.vision.MlKitAnalyzer
import analytics.WeldevikAnalytics
import bluetooth.service.BluetoothService
import com.dordato.text_editor.texteditor.components.GuidelineView
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.model.PrintedImageData
import com.elsadex.instaxsquarelink.model.RalneLioDataModel
import com.elsadex.instaxsquarelink.ui.settings.BluetoothConnectionActivity
import com.google.ar.core.Session
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.io.File
import java.util.Date
import java.util.UUID
import androidx.core.os.bundleOf
import analytics.AnalyticsEvent
import com.elsadex.instaxsquarelink.api.requestmodel.ReactionDetailArray
import app.ar.config.WeldevikRepository
import app.db.entity.ImageHistoryEntity
import app.db.entity.PrintHistoryModel

/**
 * The editor and print screen. printType picks the edit fragment: 0 collage or editable collage,
 * 1 camera or history photo, 2 AR print, 3 sketch icon, 4 frame template (also a video frame),
 * 5 network print from the web.
 */
class ImageEditorActivity : BaseScreenActivity(), BaseEditFragmentListener, EditorHost,
    BottomMenuCallback, FgIconEditToolbarCallback {

    lateinit var binding: ImageEditorBinding
    var printType: PrintMode = PrintMode.SIMPLE_PRINT
    var isNetworkPrint: Boolean = false
    var isFromWeldevikCamera: Boolean = false
    var ralneLioDataModel: RalneLioDataModel? = null

    lateinit var printFragment: BaseEditFragment
    lateinit var toolbarMenuFragment: BottomMenuFragment
    lateinit var textEditMenuFragment: EditBottomMenuFragment
    lateinit var fgIconEditToolbarFragment: FgIconEditFragment

    lateinit var textEditor: TextOverlayManager
    lateinit var fgIconEditor: IconLayoutManager
    lateinit var speechBubbleEditor: SpeechBubbleEditor
    @JvmField
    var activityHost: ImageEditorActivity? = null
    var editMode: EditModeKind = EditModeKind.IMAGE_EDIT_MODE

    @JvmField
    var printProgressDialog: PrintController? = null
    @JvmField
    var printedImageData: PrintedImageData? = null
    var printCallback: PrintShareInfo? = null
    var recipientInfo: InboxEntity? = null
    @JvmField
    var isPrinting: Boolean = false
    var printId: String = ""
    var printInProgress: Boolean
        get() = isPrinting
        set(value) { isPrinting = value }
    var printSourceType: analytics.PrintType = analytics.PrintType.SIMPLE_PRINT

    // Network print: the optional password of the message and its layout
    var hasPassword: Boolean = false
    var requiresPassword: Boolean = false
    var passwordVerified: Boolean = false
    var networkPrintPassword: String? = null
    var layoutIndex: Int = 0
    var photoCount: Int = 0
    var collageEdited: Boolean = false
    var uploadFailed: Boolean = false
    var borderMode: Int = 0
    var arSession: Session? = null

    // Values of the correction sliders and the filter of the photo being edited
    private var contrastProgress: Int = 0
    private var filterIntensity: Int = 0
    var currentFilter: FilterMode = FilterMode.NONE

    val uiScope: Lazy<CoroutineScope> = lazy { CoroutineScope(SupervisorJob() + Dispatchers.Main) }
    internal val mlKitAnalyzer: MlKitAnalyzer by lazy { ImageEditorTask(this, 7).invoke() as MlKitAnalyzer }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ImageEditorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        isOpen = true
        activityHost = this
        readExtras(intent)
        // A print opened from its web page counts as downloaded on the server.
        if (intent.getBooleanExtra("isPrintFromWeb", false)) {
            uiScope.value.launch(block = app.imageeditor.ui.LoadNetworkStatusCoroutine(this, app.imageeditor.ui.DialogConfigurer(0)))
        }

        printFragment = createPrintFragment()
        toolbarMenuFragment = BottomMenuFragment().apply {
            arguments = Bundle().apply { putInt("param_menu_type", menuType()) }
        }
        textEditMenuFragment = EditBottomMenuFragment()
        fgIconEditToolbarFragment = FgIconEditFragment()
        supportFragmentManager.beginTransaction()
            .replace(R.id.editor_fragment_container, printFragment)
            .replace(R.id.bottom_menu_container, toolbarMenuFragment)
            .commitNow()

        binding.printButton.setOnClickListener { startPrintAction() }
        binding.lockButton.setOnClickListener(app.imageeditor.ui.ImageEditorClickListener(this, 0))
        binding.lockButton.visibility = if (isNetworkPrint) View.VISIBLE else View.GONE
        binding.contentFrame.setOnTouchListener(ImageEditorTouchListener(this, 0))
        updatePrintModeIcon()
    }

    /**
     * REORDER_TO_FRONT brings an open editor forward; the AR model and bubble offset then arrive
     * here.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        ralneLioDataModel = intent.getSerializableExtra("ralneLioDataModel") as RalneLioDataModel?
        isExtractedFromVideo = intent.getBooleanExtra("isExtractedFromVideo", false)
    }

    override fun onResume() {
        super.onResume()
        if (finishOnResume) {
            finishOnResume = false
            finish()
        }
    }

    override fun onDestroy() {
        isOpen = false
        printProgressDialog?.dismissAll()
        if (uiScope.isInitialized()) {
            uiScope.value.cancel()
        }
        super.onDestroy()
    }

    private fun readExtras(intent: Intent) {
        val typeValue = intent.getIntExtra("printType", 1)
        printType = PrintMode.values().firstOrNull { it.value == typeValue } ?: PrintMode.SIMPLE_PRINT
        isNetworkPrint = intent.getBooleanExtra("networkPrint", false) || printType == PrintMode.NETWORK_PRINT
        isFromWeldevikCamera = intent.getBooleanExtra("weldevikCamera", false)
        isExtractedFromVideo = intent.getBooleanExtra("isExtractedFromVideo", false)
        ralneLioDataModel = intent.getSerializableExtra("ralneLioDataModel") as RalneLioDataModel?
        templateId = intent.getIntExtra("templateIndex", 0)
        layoutIndex = templateId
        printSourceType = when (printType) {
            PrintMode.COLLAGE -> analytics.PrintType.COLLAGE_PRINT
            PrintMode.AR_PRINT -> analytics.PrintType.AR_PRINT
            PrintMode.FONTGENIC -> analytics.PrintType.SKETCH_PRINT
            PrintMode.TEMPLATE -> analytics.PrintType.FRAME_PRINT
            PrintMode.NETWORK_PRINT -> analytics.PrintType.NETWORK_PRINT
            else -> analytics.PrintType.SIMPLE_PRINT
        }
    }

    /**
     * The edit fragment of the print type: collage for 0, frame template for 4, the one-photo
     * card for every other type.
     */
    private fun createPrintFragment(): BaseEditFragment {
        val filePath = intent.getStringExtra("filePath")
        return when (printType) {
            PrintMode.COLLAGE -> CollagePrintFragment().apply {
                arguments = Bundle().apply {
                    putInt("id", templateId)
                    putBoolean("value", isNetworkPrint)
                    putString("filePath", filePath)
                }
            }
            PrintMode.TEMPLATE -> TemplateEditFragment().apply {
                arguments = Bundle().apply {
                    putInt("id", templateId)
                    putString("image", filePath)
                }
            }
            else -> SimplePrintFragment().apply {
                arguments = Bundle().apply {
                    putString("filePath", filePath)
                    putInt("printType", this@ImageEditorActivity.printType.value)
                    putBoolean("weldevikCamera", isFromWeldevikCamera)
                    putFloat("bubbleOffset", intent.getFloatExtra("bubbleOffset", 0f))
                }
            }
        }
    }

    /** The param_menu_type of the bottom menu for this print type. */
    private fun menuType(): Int = when (printType) {
        PrintMode.COLLAGE -> if (isNetworkPrint) PrintType.NETWORK_COLLAGE.ordinal else PrintType.COLLAGE_PRINT.ordinal
        PrintMode.AR_PRINT -> PrintType.AR_PRINT.ordinal
        PrintMode.TEMPLATE -> PrintType.TEMPLATE_PRINT.ordinal
        PrintMode.NETWORK_PRINT -> PrintType.NETWORK_PRINT.ordinal
        else -> PrintType.SIMPLE_PRINT.ordinal
    }

    // ------------------------------------------------------------------ fragments' host calls

    override fun setSwipeToPrintToView(view: View) {
        view.setOnTouchListener(TouchListener(this))
    }

    override fun onDeleteImage() {
        printFragment.onReset()
        enterImageEditMode()
    }

    fun initSpeechBubbleEditor(
        textContainer: RelativeLayout,
        guidelineView: GuidelineView,
        magnifierLayout: RelativeLayout,
        contentHolder: RelativeLayout
    ) {
        val callbacks = ImageEditorCallbacks(this)
        textEditor = TextOverlayManager(
            app.bridge.ImageCaptureRequester(this, textContainer, guidelineView, magnifierLayout, contentHolder)
        )
        textEditor.callback = callbacks
        textEditMenuFragment.optionsBinding = textEditor
    }

    fun initFgIconEditor(layout: RelativeLayout) {
        fgIconEditor = IconLayoutManager(this, layout, ImageEditorCallbacks(this))
    }

    fun setSelectedIndex(index: Int) {
        layoutIndex = index
        templateId = index
        borderMode = index
    }

    fun resetImageAdjustments() {
        contrastProgress = 0
        filterIntensity = 0
        currentFilter = FilterMode.NONE
        toolbarMenuFragment.setCurrentFilter(FilterMode.NONE)
    }

    fun setContrastProgress(progress: Int) {
        contrastProgress = progress
    }

    fun setFilterIntensity(progress: Int) {
        filterIntensity = progress
    }

    /** A collage cell reports its rotation: the rotation slider follows it (as the card's do). */
    fun updateRotation(value: Int) {
        setContrastProgress(value)
    }

    /** A collage cell reports its zoom: the zoom slider follows it. */
    fun updateAdjustment(value: Int) {
        setFilterIntensity(value)
    }

    /** The colour matrix of the current filter; identity for NONE. */
    fun getImageColorMatrix(): ColorMatrix = DialogUtils.getFilterMatrix(currentFilter)

    /** Applies a filter to the photo being edited and marks it in the bottom menu. */
    fun applyFilter(filter: FilterMode) {
        currentFilter = filter
        toolbarMenuFragment.setCurrentFilter(filter)
        printFragment.applyColorMatrix(getImageColorMatrix(), filter, ImageEditorTask(this, 6))
    }

    /**
     * True when the photo has edits that a reload would lose: a filter, texts or icons unless the
     * matching flag says to ignore them.
     */
    fun hasUnsavedEdits(ignoreFilter: Boolean, ignoreText: Boolean, ignoreIcons: Boolean): Boolean {
        if (!ignoreFilter && currentFilter != FilterMode.NONE) return true
        if (!ignoreText && this::textEditor.isInitialized && textEditor.allProperties.isNotEmpty()) return true
        if (!ignoreIcons && this::fgIconEditor.isInitialized && fgIconEditor.items.isNotEmpty()) return true
        return false
    }

    /** Printable when the edit fragment holds what it needs (for a collage: every cell filled). */
    fun confirmPrintable(): Boolean {
        if (printFragment.canProceed() && (printType != PrintMode.COLLAGE || printFragment.hasChanges())) return true
        DialogUtils.showMessageDialog(this, getString(R.string.select_image_to_proceed), true) { dialog -> dialog.setCancelable(true) }
        return false
    }

    /** The text slot's "Text": the typed text goes onto the card (a speech bubble on a network print). */
    fun addSpeechBubble() {
        ImageEditorNavigator.showTextInputDialog(this, "", false) { text, dialog ->
            if (text == "_cancelled_") dialog.dismiss() else app.imageeditor.ui.ActivityAction(dialog, 0, this, text).invoke()
        }
    }

    /** The text button of a network collage: the message goes into a speech bubble. */
    fun onNetworkCollageTextClick() = addSpeechBubble()

    fun showConfirmDialog() {
        DialogUtils.createConfirmDialog(
            this,
            getString(R.string.confirm),
            getString(R.string.print_prompt),
            getString(R.string.print),
            app.imageeditor.ui.ActionTask(ImageEditorTask(this, 1), 12),
            CancelClickListener(15),
            true
        ).show()
    }

    // ------------------------------------------------------------------ edit modes

    fun enterTextEditMode() {
        editMode = EditModeKind.TEXT_EDIT_MODE
        setToolbarsEnabled(false)
        showMenu(textEditMenuFragment)
    }

    fun enterFgIconEditMode(icon: IconItem) {
        editMode = EditModeKind.FG_ICON_EDIT_MODE
        setToolbarsEnabled(false)
        showMenu(fgIconEditToolbarFragment)
        binding.contentFrame.post { fgIconEditToolbarFragment.updateForIcon(icon) }
    }

    fun enterImageEditMode() {
        editMode = EditModeKind.IMAGE_EDIT_MODE
        if (this::textEditor.isInitialized) textEditor.clearSelection()
        if (this::fgIconEditor.isInitialized) fgIconEditor.deselect()
        showMenu(toolbarMenuFragment)
        setToolbarsEnabled(true)
    }

    private fun showMenu(menu: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        for (other in arrayOf<Fragment>(toolbarMenuFragment, textEditMenuFragment, fgIconEditToolbarFragment)) {
            if (other !== menu && other.isAdded) transaction.hide(other)
        }
        if (menu.isAdded) transaction.show(menu) else transaction.add(R.id.bottom_menu_container, menu)
        transaction.commitNowAllowingStateLoss()
    }

    fun setToolbarsEnabled(enabled: Boolean) {
        binding.printButton.isEnabled = enabled
        binding.printButton.alpha = if (enabled) 1.0f else 0.3f
    }

    fun hideFrameBorderToggle() {
        binding.frameBorderToggle.visibility = View.GONE
    }

    fun updateFrameBorderToggle() {
        binding.frameBorderToggle.visibility = if (printType == PrintMode.COLLAGE) View.VISIBLE else View.GONE
        binding.frameBorderToggle.setImageResource(if (isFrameOn) R.drawable.ic_frame else R.drawable.ic_revert)
    }

    /** A collage print: its frame border switch shows with the current state. */
    fun refreshCollage() = updateFrameBorderToggle()

    /** An edited collage: the card is laid out again in the current layout. */
    fun refreshCollageEditor() = printFragment.onIndexChanged(layoutIndex)

    fun hidePasswordButton() {
        binding.lockButton.visibility = View.GONE
    }

    private fun updatePrintModeIcon() {
        binding.printModeIcon.setImageResource(if (isSaveChecked) 2131231374 else 2131231373)
    }

    /** Shows the editing controls again after a print, an upload or an error. */
    fun restoreEditUi() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        binding.contentContainer.alpha = 1f
        binding.contentFrame.alpha = 1f
        binding.contentFrame.translationY = 0f
        binding.loadingView.visibility = View.INVISIBLE
        isPrinting = false
        setToolbarsEnabled(true)
    }

    fun stopLoading() {
        (binding.loadingView.background as? AnimationDrawable)?.stop()
        restoreEditUi()
    }

    fun onPrintFailed() {
        isPrinting = false
        restoreEditUi()
    }

    fun showErrorDialog(messageRes: Int, code: Int) {
        showErrorWithCode(code, getString(messageRes))
    }

    fun showErrorWithCode(code: Int, message: String) {
        if (isFinishing || isDestroyed) return
        AlertDialog.Builder(this)
            .setTitle("")
            .setMessage("$message ($code)")
            .setCancelable(true)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    fun showPasswordDialog(isForPrint: Boolean, onDone: ImageEditorTask) {
        ImageEditorNavigator.showTextInputDialog(this, networkPrintPassword ?: "", isForPrint) { password, dialog ->
            if (password == "_cancelled_") dialog.dismiss() else ImageEditorCallbacks2(this, onDone, 0).invoke(password, dialog)
        }
    }

    fun onArImageQualityChecked(message: String) {
        app.imageeditor.ui.showErrorCoroutine(kotlin.jvm.internal.Ref.ObjectRef<String?>().also { it.element = message }, this)
    }

    // ------------------------------------------------------------------ printing

    /**
     * The print button and the swipe on the card: a network collage asks first, everything else
     * goes to the print.
     */
    fun startPrintAction() {
        if (isPrinting || !isClickAllowed(1000)) return
        if (!confirmPrintable()) return
        if (printType == PrintMode.COLLAGE && isNetworkPrint) {
            ImageEditorTask(this, 1).invoke()
            return
        }
        handlePrintClick()
    }

    /**
     * Without a printer link the connection screen opens for result 1002. An AR print first gets
     * its uid on the server; its link goes on the card as QR code, then it prints (PrintCallbacks).
     */
    fun handlePrintClick() {
        if (!BluetoothService.instance.connected) {
            ImageEditorTask(this, 2).invoke()
            return
        }
        val arModel = ralneLioDataModel
        if (printType == PrintMode.AR_PRINT && arModel != null) {
            isPrinting = true
            AppHelper.createArPrintUid(arModel, ShareLinkOrQrHandler(this, PrintCallbacks(this, isExtractedFromVideo), 0))
            return
        }
        startPrint(RalneLioStatus.NONE, isExtractedFromVideo, PrintShareInfo())
    }

    /**
     * Renders the edit into the print image and hands it to the print controller, which sends it
     * to the printer with its LED pattern.
     */
    fun startPrint(status: RalneLioStatus, isVideo: Boolean, shareInfo: PrintShareInfo) {
        isPrinting = true
        printId = UUID.randomUUID().toString()
        val controller = PrintController(this)
        controller.listener = ImageEditorCallbacks(this)
        controller.printMode = status
        controller.connected = BluetoothService.instance.connected
        controller.copies = 1
        printProgressDialog = controller
        controller.showSafely(controller.createPrintDialog())
        printFragment.renderPreview(false, false, isVideo, null,
            PrintImageHandler(this, shareInfo, controller.connected, status))
    }

    /**
     * After the history is saved: OK needs nothing more, other results show the printer's error
     * dialog.
     */
    fun handlePrintResult(status: PrinterStatus, error: app.weldevik.WeldevikError?, onSaved: (() -> Any?)?) {
        restoreEditUi()
        if (status != PrinterStatus.OK) {
            handleConnectionError(status, error, onSaved)
        }
    }

    /**
     * Stores the printed image in the print history (a copy in the app's files, as an AR print
     * when status is AR_PRINT), then hands the new history row to onSaved.
     */
    fun saveImagesForHistory(status: RalneLioStatus, onSaved: (PrintHistoryModel) -> Unit) {
        val data = printedImageData ?: return
        val dir = File(filesDir, "print_history").apply { mkdirs() }
        val name = UUID.randomUUID().toString()
        val image = File(dir, "$name.jpg")
        File(data.printImagePath).copyTo(image, true)
        val withoutQr = data.imagePathWithoutQRCode?.let { path ->
            File(dir, "${name}_wo_qr.jpg").also { File(path).copyTo(it, true) }.path
        }
        val entity = ImageHistoryEntity(
            0, image.path, withoutQr, Date(), AppHelper.getAppRegion().value,
            if (status == RalneLioStatus.AR_PRINT) 1 else 0
        )
        entity.uid = WeldevikRepository.instance.insertImageHistory(entity).toInt()
        if (status == RalneLioStatus.AR_PRINT) ralneLioDataModel?.let { AppHelper.saveArPrintRows(entity.uid, it, printCallback ?: PrintShareInfo()) }
        onSaved(PrintHistoryModel(entity, null))
    }

    /** The analytics name of the editing function in use. */
    fun printFunctionName(): String = when (printType) {
        PrintMode.COLLAGE -> if (isNetworkPrint) "network_print" else "collage_print"
        PrintMode.AR_PRINT -> "ar_print"
        PrintMode.FONTGENIC -> "sketch_print"
        PrintMode.TEMPLATE -> "frame_print"
        PrintMode.NETWORK_PRINT -> "network_print"
        else -> "simple_print"
    }

    fun getPrintFunctionName(): String = printFunctionName()

    /** One image_edit event per print: how many texts and stickers the print carries. */
    fun logEditStats() {
        val texts = if (this::textEditor.isInitialized) textEditor.allProperties.size else 0
        val icons = if (this::fgIconEditor.isInitialized) fgIconEditor.items.size else 0
        WeldevikAnalytics.getInstance().logEvent(
            AnalyticsEvent.IMAGE_EDIT,
            bundleOf("print_id" to printId, "function" to printFunctionName(), "text_count" to texts, "sticker_count" to icons)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Back from the connection screen: print when the printer is now linked.
        if (requestCode == 1002 && BluetoothService.instance.connected && !isPrinting) {
            handlePrintClick()
        }
        // Back from the icon collection (106): the picked emoji, sticker or icon goes on the card,
        // selected, with its kind and its sticker id.
        if (requestCode == 106 && resultCode == RESULT_OK && data != null) {
            fgIconEditor.deselect()
            val icon = fgIconEditor.addIcon(data.getStringExtra("intent_data_fg_icon_path")!!,
                data.getIntExtra("intent_data_icon_type", 4), null, IconLayoutManager.mediumSizePx)
            if (data.hasExtra("intent_data_sticker_ga_index")) icon.tag = data.getIntExtra("intent_data_sticker_ga_index", 0).toString()
        }
    }

    companion object {
        /** Set when the screen should close as soon as it comes back to the front. */
        @JvmField
        var finishOnResume: Boolean = false
        @JvmField
        var isExtractedFromVideo: Boolean = false
        /** Label of the app chosen in the share chooser. */
        @JvmField
        var messageApp: String = ""
        @JvmField
        var templateId: Int = 0
        @JvmField
        var networkPrintUid: String? = null
        /** Server uid of the network print being sent. */
        val messageId: String?
            get() = networkPrintUid
        @JvmField
        var isSaveChecked: Boolean = false
        @JvmField
        var isOpen: Boolean = false
        @JvmField
        var isFrameOn: Boolean = false

        /** Reports a print failure code to analytics with the printer model. */
        @JvmStatic
        fun trackPrintEvent(activity: ImageEditorActivity, code: Int) {
            val device = app.bluetooth.WeldevikCommandSender.instance.deviceInfo?.modelAndSerial()
            WeldevikAnalytics.getInstance().logPrintFailure(activity.printSourceType, device, code)
        }

        /** A network status other than success shows the matching error. */
        @JvmStatic
        fun checkNetworkAndShowDialog(activity: ImageEditorActivity, status: Int) {
            val message = if (status == 1013) R.string.print_network_connection_error else R.string.print_failed
            activity.showErrorDialog(message, status)
        }

        /** Shows the background-filter icon of an AR print on a history thumbnail. */
        @JvmStatic
        fun applyFilterIcon(context: Context, filterId: Int?, imageView: ImageView) {
            val filter = FilterMode.values().getOrElse(filterId ?: 0) { FilterMode.NONE }
            imageView.colorFilter = android.graphics.ColorMatrixColorFilter(DialogUtils.colorMatrixFor(filter))
        }

        /** The text of a speech bubble dialog, trimmed of trailing line breaks. */
        @JvmStatic
        fun getBubbleText(editText: EditText): String = editText.text.toString().trimEnd('\n')

        /**
         * Last upload of a network print succeeded: the message is registered with its title, type
         * and sticker list.
         */
        @JvmStatic
        fun collectSpeechBubbleProperties(
            sheetCount: Int,
            activity: ImageEditorActivity,
            title: String?,
            paperType: String,
            userId: String,
            sessionId: String?,
            stickers: ArrayList<app.imageeditor.ui.StickerData>,
            outputPaths: ArrayList<Pair<Uri, Int>>,
            useOriginal: Boolean
        ) {
            // The texts of the speech bubbles go with the message as its reaction details.
            val bubbleTexts = if (activity::speechBubbleEditor.isInitialized) {
                val container = activity.speechBubbleEditor.container
                val sender = app.prefs.PreferenceStore.getInstance().getUniqueId()
                activity.speechBubbleEditor.viewList.map { bubble ->
                    val text = bubble.findViewById<android.widget.TextView>(R.id.tvEditTextTap).text.toString()
                    // Place relative to the card; the tail points to the side whose accent shows.
                    val position = listOf(
                        bubble.x / container.width.coerceAtLeast(1),
                        bubble.y / container.height.coerceAtLeast(1)
                    )
                    val tail = if (bubble.findViewById<View>(R.id.ivLeftAccent).visibility == View.VISIBLE) 0 else 1
                    ReactionDetailArray(text, position, UUID.randomUUID().toString(), sender, true, tail)
                }
            } else emptyList()
            // title is the hashed message password (null without one), paperType the collage image
            // and userId its text overlay: saved as the sent message's image and overlay.
            app.imageeditor.ui.TemplateReportCallback(sheetCount, activity, title, paperType, userId,
                sessionId.orEmpty(), stickers, outputPaths, useOriginal).invoke(bubbleTexts)
        }
    }
}
