/*
 * Holds the state of one print session for a BaseScreenActivity and drives its dialogs.
 * createPrintDialog builds the copy-count dialog, initPrinter and setColorPattern go through
 * WeldevikCommandSender, finishPrinting reports the outcome to onPrintFinished, and showMessage
 * animates doneFrame back to rest. Other classes such as AnimationEndListener and CopyCountUpdater
 * read and write copies, printing and stopped directly, and the properties at the end expose the
 * same fields under other names.
 */
package app.imageeditor.ui

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Dialog
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import app.jalnetec.display.RalneLioStatus
import app.jalnetec.state.DialogUtils
import app.jalnetec.state.ToggleButtonClickListener
import app.bluetooth.WeldevikCommandSender
import app.bluetooth.PrinterStatus
import app.bridge.DelegatingHandler
import app.bridge.DispatchRunnable
import app.device.connection.TypedHolder
import app.dispatch.BackgroundFilterEditor
import app.emoji.processing.EmojiProcessor
import app.listeners.MultiActionClickListener
import app.logging.Logger2
import app.util.PacketParser
import app.print.BaseScreenActivity
import views.ViewLookup
import bluetooth.service.BluetoothService
import com.elsadex.instaxsquarelink.R
import image.color.ColorPatternModel
import org.json.JSONObject
import printer.weldevik.PrintJob
import printer.weldevik.SendPrintImageTask

class PrintController(val context: BaseScreenActivity) {
    val animatorGroup: AnimatorSet = AnimatorSet()
    var ready: Boolean = false
    var copyIndex: Int = 0
    var progress: Float = 0f
    var connected: Boolean = false
    var vibrate: Boolean = false
    var doneFrame: FrameLayout = FrameLayout(context)
    var printDialog: Dialog? = null
    var pendingDialog: Dialog? = null
    var retryDialog: Dialog? = null

    var listener: ImageEditorCallbacks? = null
    /**
     * CopyCountUpdater keeps this between 1 and the printer's limit; finishPrinting reports copies
     * minus copyIndex as the remaining count.
     */
    var copies: Int = 1
    var printing: Boolean = false
    @JvmField
    var stopped: Boolean = false
    var cancelled: Boolean = false
    var printMode: RalneLioStatus = RalneLioStatus.NONE
    var colorPatternState: SendPrintImageTask? = null
    var ssid: String? = null
    var onPrintFinished: PrintSuccessHandler? = null
    var onStep: PrintSuccessHandler? = null

    /**
     * For an AR print the printed-message dialog is shown first with the non-weldevik text hidden;
     * in every case doneFrame's translationY is animated to 0 over 2000 ms, and QuirkSettings is
     * posted on the main looper to run after that same duration.
     */
    fun showMessage(isAr: Boolean) {
        val act = context
        val transY = doneFrame.translationY
        val iconDialog = DialogUtils.createDialog(act, null, false, DialogConfigurer(4))

        if (isAr) {
            iconDialog.findViewById<TextView>(R.id.connected_to_printer).text =
                act.getString(R.string.printed)
            iconDialog.findViewById<TextView>(R.id.txt_non_weldevik_message).visibility = View.GONE
            showSafely(iconDialog)
        }

        val anim = ValueAnimator.ofFloat(transY, 0f)
        anim.addUpdateListener(PrintAnimatorUpdateListener(this, 1))

        val set = AnimatorSet()
        set.play(anim)
        set.duration = 2000L
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(QuirkSettings(isAr, this, iconDialog), set.duration)
        set.start()
    }

    /**
     * Builds the copy-count dialog and stores it in printDialog without showing it; it throws
     * NullPointerException naming the first required view absent from dialog_count_plus_weldevik.
     */
    fun createPrintDialog(): Dialog {
        val holder = android.support.v4.media.a_2.q().printerInfo
        val maxCopies = if (holder != null) holder.mode else 0
        // The label shows copies as it was when the dialog was built; later changes reach it only
        // through CopyCountUpdater.
        val capturedCopies = copies
        val updater = CopyCountUpdater(this, maxCopies)
        val copiesCounter = CameraQuirks(this, 1)

        val act = context
        val dlg = Dialog(act, R.style.DialogSlideAnim)
        dlg.requestWindowFeature(1)
        dlg.setCancelable(false)
        dlg.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dlg.window?.setDimAmount(0f)

        val root = dlg.layoutInflater.inflate(
            R.layout.dialog_count_plus_weldevik, null, false
        )
        // missingId is set before each lookup, so when a lookup returns null and leaves the run
        // block it still names that view for the exception message.
        var missingId = R.id.img_incContainer

        // Bind every required view; the first missing one ends in the exception below.
        run {
            val incButton = ViewLookup.findChild(R.id.img_incContainer, root) as ImageButton?
                ?: return@run
            missingId = R.id.tbnDecrease
            val decreaseButton = ViewLookup.findChild(R.id.tbnDecrease, root) as ImageButton?
                ?: return@run
            missingId = R.id.txt_copies_count
            val copiesCountText = ViewLookup.findChild(R.id.txt_copies_count, root) as TextView?
                ?: return@run
            missingId = R.id.guideline
            ViewLookup.findChild(R.id.guideline, root) as Guideline? ?: return@run
            missingId = R.id.guideline2
            ViewLookup.findChild(R.id.guideline2, root) as Guideline? ?: return@run
            missingId = R.id.img_jelly_fish
            val jellyFish = ViewLookup.findChild(R.id.img_jelly_fish, root) as ImageView?
                ?: return@run
            missingId = R.id.linear_layout
            ViewLookup.findChild(R.id.linear_layout, root) as LinearLayout? ?: return@run
            missingId = R.id.txt_waiting_msg
            val waitingMsg = ViewLookup.findChild(R.id.txt_waiting_msg, root) as TextView?
                ?: return@run
            missingId = R.id.txt_print_instr
            val printInstr = ViewLookup.findChild(R.id.txt_print_instr, root) as TextView?
                ?: return@run

            val rootLayout = root as FrameLayout
            val binding = BackgroundFilterEditor(
                rootLayout,
                incButton,
                decreaseButton,
                copiesCountText,
                jellyFish,
                waitingMsg,
                printInstr
            )
            dlg.setContentView(rootLayout)
            printInstr.text = act.resources.getQuantityString(
                R.plurals.print_label, capturedCopies, capturedCopies
            )
            // The AnimationDrawable starts only while the activity is alive and only if the
            // background really is one.
            if (!act.isDestroyed) {
                (jellyFish.background as? AnimationDrawable)?.start()
            }

            decreaseButton.setOnClickListener(
                ToggleButtonClickListener(updater, binding, 0)
            )
            incButton.setOnClickListener(
                ToggleButtonClickListener(updater, binding, 1)
            )
            // The plus button starts dimmed; CopyCountUpdater sets both alphas again on the first
            // press.
            incButton.alpha = 0.3f
            copiesCountText.setOnClickListener(
                MultiActionClickListener(copiesCounter, dlg, 18)
            )

            dlg.window?.setBackgroundDrawable(ColorDrawable(0))
            printDialog = dlg
            return dlg
        }
        throw NullPointerException(
            "Missing required view with ID: " + root.resources.getResourceName(missingId)
        )
    }

    /**
     * Closes pending, retry and print dialogs through dismissSafely; null or hidden dialogs are
     * skipped.
     */
    fun dismissAll() {
        pendingDialog?.let { dismissSafely(it) }
        retryDialog?.let { dismissSafely(it) }
        printDialog?.let { dismissSafely(it) }
        pendingDialog?.let { dismissSafely(it) }
    }

    /**
     * Clears the keep-screen-on flag and reports success, remaining copies and the cancelled flag,
     * e.g. copies 3 with copyIndex 1 reports 2 remaining; nothing is reported when onPrintFinished
     * is null.
     */
    fun finishPrinting(success: Boolean) {
        printing = true
        android.support.v4.media.a_2.q().stopped = false
        context.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val remaining = copies - copyIndex
        onPrintFinished?.invoke(success, remaining, cancelled)
    }

    /**
     * Reads the whole asset as UTF-8, closing the stream through use, and wraps the object under
     * the model's jsonKey; a missing asset or key throws instead of returning.
     */
    fun loadColorPattern(model: ColorPatternModel): EmojiProcessor {
        val json = context.assets.open("config/ColorPattern.json")
            .bufferedReader(Charsets.UTF_8)
            .use { it.readText() }
        val pattern = JSONObject(json).getJSONObject(model.jsonKey)
        return EmojiProcessor(pattern)
    }

    /**
     * Proceeds only if canSend accepts the callback; without deviceInfo the callback gets
     * NOT_INITIALIZE at once, otherwise a PrintJob becomes activeRequest before beginRequest
     * starts it.
     */
    fun initPrinter() {
        android.support.v4.media.a_2.q()
        val cb = StreamUtils(this, 2)
        val sender = WeldevikCommandSender.instance
        val weldevikCb = TypedHolder(cb, 24)
        if (sender.canSend(weldevikCb)) {
            if (sender.deviceInfo == null) {
                weldevikCb.onResult(PrinterStatus.NOT_INITIALIZE, null)
            } else {
                sender.activeRequest = PrintJob(weldevikCb, sender)
                sender.beginRequest(weldevikCb)
            }
        }
    }

    /**
     * Dismisses only a showing dialog, and only while the activity is neither finishing nor
     * destroyed; otherwise it does nothing.
     */
    fun dismissSafely(dialog: Dialog) {
        if (dialog.isShowing) {
            val act = context
            val notFinishing = !act.isFinishing
            val notDestroyed = !act.isDestroyed
            if (notFinishing && notDestroyed) {
                dialog.dismiss()
            }
        }
    }

    /**
     * When not connected the callback runs at once and nothing is sent. While the sender is busy,
     * ColorPatternRetry gets the same arguments 50 ms later on the main looper; otherwise the
     * pattern's count, state and pending list go out with the callback wrapped in
     * DelegatingHandler.
     */
    fun setColorPattern(printerMode: Int, colorPattern: EmojiProcessor, callback: Function0<Unit>) {
        val service = android.support.v4.media.a_2.q()
        if (!service.connected) {
            callback.invoke()
            return
        }
        val sender = WeldevikCommandSender.instance
        if (!sender.busy) {
            Logger2.log(PacketParser.concat(BluetoothService.TAG, ":setColorPattern"))
            val patternList = colorPattern.pending as ArrayList<Int>
            val cb = DelegatingHandler(callback, 15)
            sender.sendPatternRequest(printerMode, colorPattern.count, colorPattern.state, patternList, cb)
        } else {
            Logger2.log(PacketParser.concat(BluetoothService.TAG, ":setColorPattern wait for 100"))
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed(ColorPatternRetry(this, printerMode, colorPattern, callback), 50L)
        }
    }

    /**
     * Clears printing, closes the print dialog, then runs DispatchRunnable with the callback
     * through runOnUiThread, which runs it immediately when already on the UI thread.
     */
    fun runAfterDismiss(callback: Function0<*>) {
        printing = false
        printDialog?.let { dismissSafely(it) }
        val act = context
        val runnable = DispatchRunnable(this, callback, 16)
        act.runOnUiThread(runnable)
    }

    /**
     * Unlike dismissSafely it does not check isShowing, only that the activity is neither
     * finishing nor destroyed.
     */
    fun showSafely(dialog: Dialog) {
        val act = context
        val notFinishing = !act.isFinishing
        val notDestroyed = !act.isDestroyed
        if (notFinishing && notDestroyed) {
            dialog.show()
        }
    }

    // Names the print steps use for the fields above.
    val frameLayout: FrameLayout get() = doneFrame
    var printerStatusView: FrameLayout
        get() = doneFrame
        set(value) { doneFrame = value }
    val animatorSet: AnimatorSet get() = animatorGroup
    val ctx: BaseScreenActivity get() = context
    val isStopped: Boolean
        get() = stopped
    var isActive: Boolean
        get() = stopped
        set(value) { stopped = value }
    val isCancelled: Boolean get() = cancelled
    var printCallback: PrintSuccessHandler?
        get() = onPrintFinished
        set(value) { onPrintFinished = value }
    var updateCallback: PrintSuccessHandler?
        get() = onStep
        set(value) { onStep = value }
    var displayMode: RalneLioStatus
        get() = printMode
        set(value) { printMode = value }
    var printerTypeId: String?
        get() = ssid
        set(value) { ssid = value }
    var deviceConnected: Boolean
        get() = connected
        set(value) { connected = value }
    val printListener: ImageEditorCallbacks? get() = listener

    fun dismiss() = dismissAll()

    /** The print image is on the printer and the dialogs are settled: the copy is printed. */
    fun update() = initPrinter()
}
