/*
 * Dispatches on the integer kind to one of many small UI, settings, printing and recording jobs,
 * so that any of them can be posted to a Handler or executor as one object. Each branch casts the
 * untyped target and argument to the types it needs. Kinds 11 and 13 block their thread with
 * Thread.sleep and send their UI work back through a main-looper Handler. Kind 13 also posts a new
 * instance of kind 14 on every frame to refresh the recording timer. Kinds with no reachable body
 * throw UnsupportedOperationException.
 */
package app.jalnetec.tasks

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Typeface
import android.media.MediaRecorder
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.animation.SplashAnimation
import app.jalnetec.state.DialogUtils
import app.jalnetec.state.VideoRecorder
import app.jalnetec.state.VideoSaveTask
import app.bluetooth.WeldevikCommandSender
import app.callbacks.UriHandler
import app.device.connection.ColorTone
import app.device.connection.SettingsDateCallback
import androidx.core.content.res.ResourcesCompat
import app.simpleprint.SimplePrintFragment
import app.imageeditor.ui.ImageEditorNavigator
import app.imageeditor.ui.ViewInflater
import app.printer.PrinterStatus
import app.rx.ReleasableRunner
import app.splash.SplashStartupTask
import app.text.StringUtils
import app.print.BaseScreenActivity
import app.dispatch.MultiHolder
import app.printer.PrinterStatusBuilder
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.model.RalneLioDataModel
import com.elsadex.instaxsquarelink.model.ARTextPrintInfoModel
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArScannerActivity
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.elsadex.instaxsquarelink.ui.settings.BluetoothConnectionActivity
import com.elsadex.instaxsquarelink.ui.settings.SettingsActivity
import com.elsadex.instaxsquarelink.ui.startup.SplashActivity
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import com.dordato.texteditor.texteditor.components.AutoResizeTextView
import java.util.Date
import kotlin.jvm.internal.Ref

/**
 * Runs one of several posted tasks; [kind] selects the task, [target] and [argument] are its inputs.
 */
class TaskRunnable(
    val target: Any?,
    val argument: Any?,
    val kind: Int,
) : Runnable {

    /**
     * Every branch uses unchecked casts, so a target or argument of the wrong type for the chosen
     * kind fails with ClassCastException before any work is done.
     */
    override fun run() {
        when (kind) {

            // Kinds 0 and 1 belonged to CameraX's GL surface processor (input and output
            // surfaces), which is internal to CameraX.
            0, 1 -> throw UnsupportedOperationException("the GL surface processor is internal to CameraX")

            // Kind 2 shows the PIN string as the body of a message dialog, with a success title
            // and a close-button label.
            2 -> {
                val activity = target as BluetoothConnectionActivity
                val title = activity.getString(R.string.ize_bt_get_pin_success_title)
                val label = activity.getString(R.string.errtoast_close)
                // The cast is to non-null String, so a null argument throws here and no dialog is
                // shown.
                val pin = argument as String
                DialogUtils.showMessageDialog(
                    activity, title, pin, label
                )
            }

            // Kind 3 swaps dialogs: target is dismissed first, then argument is shown, so both are
            // never on screen together.
            3 -> {
                (target as Dialog).dismiss()
                (argument as Dialog).show()
            }

            // Kind 4 sets a flag on shared state, then sends a printer request built with
            // PrinterStatusBuilder(1). Completion goes to a MultiHolder that carries the activity,
            // the number 5, the caller's callback and a result holder.
            4 -> {
                val callback = argument as SettingsDateCallback
                val setting = target as SettingsActivity
                android.support.v4.media.a_2.q().isFlagSet = true
                // The IntRef starts at zero and is handed by reference into the completion
                // handler, so a value written into it later is visible through the same object.
                val resultRef = Ref.IntRef()
                val sender = WeldevikCommandSender.instance
                val completionHandler = MultiHolder(
                    setting, 5, callback, resultRef
                )
                sender.sendRequest(PrinterStatusBuilder(1), completionHandler)
            }

            5 -> {
                // The int is read when the task runs, not when it is built, so it delivers
                // whatever the IntRef holds at that moment, which is 0 if nothing was written.
                val result = (argument as Ref.IntRef).element
                (target as SettingsDateCallback).invoke(result)
            }

            6 -> {
                val callback = argument as SettingsDateCallback
                val setting = target as SettingsActivity
                // Kind 6 opens a settings screen for the callback. Kind 7 below applies a colour
                // theme; both just forward to SettingsActivity.
                setting.openSetting(callback)
            }

            7 -> {
                val tone = argument as ColorTone
                val setting = target as SettingsActivity
                setting.setColorTheme(tone)
            }

            8 -> {
                val fragment = target as SimplePrintFragment
                // The card animation is stopped before the retry task runs.
                fragment.weldevikCardView().setAnimating(false)
                val retryTask = argument as ViewInflater
                retryTask.invoke()

                // The filter is reapplied only when fromWeldevikCamera is set, and it must then be
                // an ImageEditorActivity.
                val rootCallback = fragment.listener
                // Both checks are needed: a null listener skips the filter, and a listener that is
                // not an ImageEditorActivity would throw on the cast below.
                if (fragment.fromWeldevikCamera && rootCallback != null) {
                    (rootCallback as ImageEditorActivity).applyFilter(fragment.filterType)
                }
            }

            // Kinds 9 and 10 belonged to PreviewView's surface implementations (hand a surface
            // request on, clear a released request); both are internal to CameraX.
            9, 10 -> throw UnsupportedOperationException("PreviewView surface handling is internal to CameraX")

            // Kind 11 blocks the calling thread, so it must not run on the main thread.
            11 -> {
                // Wait (up to about five seconds) for the splash animation to finish
                Thread.sleep(200L)

                // Worked timing with the animation playing throughout: elapsed goes 50, 100, …
                // 5000 and still loops because the test is <=, then stops at 5050, for 5250 ms of
                // sleep including the first 200.
                var elapsed = 0L
                val splashAnimation = target as SplashAnimation?
                do {
                    Thread.sleep(50L)
                    elapsed += 50L
                } while (elapsed <= 5000L && splashAnimation!!.isPlaying)

                val splashActivity = argument as SplashActivity
                // The continuation is posted to the main looper, so the startup task runs on the
                // UI thread wherever this loop ran.
                val mainHandler = Handler(Looper.getMainLooper())
                mainHandler.post(SplashStartupTask(splashActivity, 0))
            }

            12 -> {
                val topScreenActivity = target as TopScreenActivity
                val binding = topScreenActivity.binding
                val deviceNameText = binding.deviceNameText
                val stateImage = binding.stateImage
                val batteryImage = binding.batteryImage
                val stateText = binding.stateText as TextView
                val batteryText = binding.batteryText
                val printerStatus = argument as PrinterStatus?

                if (printerStatus == null) {
                    // A null status is treated as disconnected: the texts and icons are reset to
                    // their disconnected and invalid-level resources.
                    stateText.text = topScreenActivity.getString(R.string.ble_top_state_disconnecting)
                    batteryText.text = topScreenActivity.getString(R.string.ble_top_level_invalid)
                    stateImage.setImageResource(R.drawable.ize_ic_blestatus_disconnect)
                    batteryImage.setImageResource(R.drawable.ize_ic_battery_null)

                    BaseScreenActivity.setTextColorRes(
                        stateText, R.color.ui_c_322F34
                    )
                    BaseScreenActivity.setTextColorRes(
                        batteryText, R.color.ui_c_322F34
                    )

                    // The device name is replaced by the select-printer prompt, and all four
                    // indicators are made visible.
                    deviceNameText.text = topScreenActivity.getString(R.string.select_printer_title)
                    stateText.visibility = View.VISIBLE
                    stateImage.visibility = View.VISIBLE
                    batteryText.visibility = View.VISIBLE
                    batteryImage.visibility = View.VISIBLE

                } else {
                    // In the connected case stateText is set GONE, and it is not among the three
                    // views made visible at the end of this branch.
                    stateText.visibility = View.GONE

                    // The name is only written when device info exists; otherwise deviceNameText
                    // keeps whatever text it had. A null first element gives an empty name.
                    if (android.support.v4.media.a_2.q().deviceInfo != null) {
                        var deviceName = ""
                        val selectedDevice = android.support.v4.media.a_2.q().deviceInfo
                        if (selectedDevice != null) {
                            val name = selectedDevice.first as String?
                            if (name != null) {
                                // The name is passed with "(ANDROID)" as the text to replace by an
                                // empty string.
                                deviceName = StringUtils.replace(name, "(ANDROID)", "")
                            }
                        }
                        deviceNameText.text = deviceName
                    }

                    // The same status fields as the header in BaseScreenActivity (DispatchTask kind 13).
                    topScreenActivity.updateProgressIndicator(
                        stateText, stateImage, printerStatus.extraBits, printerStatus.flagged, true
                    )
                    // The battery text and icon are driven by printerStatus.mode.
                    BaseScreenActivity.updateLevelIndicator(
                        printerStatus.mode, batteryText, batteryImage, true
                    )

                    stateImage.visibility = View.VISIBLE
                    batteryText.visibility = View.VISIBLE
                    batteryImage.visibility = View.VISIBLE
                }
            }

            // Kind 13 loops on a worker thread about every 66 ms while isRecording is true, then
            // finishes the recorder.
            13 -> {
                // Copies the current frame to the recording surface until recording stops
                val videoRecorder = target as VideoRecorder
                val recorder: MediaRecorder? = videoRecorder.recorder

                while (videoRecorder.isRecording) {
                    Thread.sleep(66)

                    if (videoRecorder.thumbnail != null) {
                        // When the thumbnail reports no config, ARGB_8888 is used for the copy.
                        // copy(config, true) makes a mutable copy each frame.
                        val config = videoRecorder.thumbnail!!.config ?: Bitmap.Config.ARGB_8888
                        val thumbnail = videoRecorder.thumbnail!!.copy(config, true)
                        val surface = argument as Surface
                        // lockCanvas(null) locks the whole surface. The bitmap is drawn unscaled
                        // at the origin and then posted.
                        val canvas = surface.lockCanvas(null)
                        canvas?.drawBitmap(thumbnail, 0F, 0F, Paint())
                        surface.unlockCanvasAndPost(canvas)
                    }

                    // A new LongRef is made on each frame, so every posted kind-14 task keeps its
                    // own elapsed value instead of sharing one that later frames overwrite.
                    val elapsed = Ref.LongRef()
                    elapsed.element = Date().time - videoRecorder.startTime!!.time

                    // Restart the clock while no audio has been captured yet
                    if (elapsed.element < 100L && recorder!!.maxAmplitude == 0) {
                        videoRecorder.startTime = Date()
                        elapsed.element = Date().time - videoRecorder.startTime!!.time
                    }

                    // The timer update touches views, so it goes to the main looper as kind 14.
                    val uiHandler = Handler(Looper.getMainLooper())
                    uiHandler.post(
                        TaskRunnable(
                            videoRecorder, elapsed, 14
                        )
                    )
                }

                try {
                    // A successful stop posts VideoSaveTask kind 0; an exception is printed and
                    // posts kind 1 instead.
                    recorder!!.stop()

                    val uiHandler = Handler(Looper.getMainLooper())
                    uiHandler.post(VideoSaveTask(videoRecorder, 0))
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    val uiHandler = Handler(Looper.getMainLooper())
                    uiHandler.post(VideoSaveTask(videoRecorder, 1))
                } finally {
                    // reset and release run on both paths, so this recorder instance cannot be
                    // used after the loop ends.
                    recorder!!.reset()
                    recorder.release()
                }
            }

            14 -> {
                // Updates the recording timer and stops recording at the time limit
                val videoRecorder = target as VideoRecorder
                // Without a session nothing happens: no timeout check and no timer update.
                val session = videoRecorder.session
                if (session != null) {
                    val elapsed = (argument as Ref.LongRef).element
                    val arScannerActivity = session.first as ArScannerActivity

                    // Reaching the limit stops recording, but the timer text is still updated in
                    // this same run.
                    if (elapsed >= arScannerActivity.timeoutMillis) {
                        arScannerActivity.stopVideoRecording()
                    }

                    val binding = arScannerActivity.binding
                    val timerView = binding.timerText
                    // One second is added before formatting. Elapsed 0 shows "00:01", and 59,500
                    // ms becomes 60,500, giving seconds 0 and minutes 1, shown as "01:00".
                    val totalMillis = elapsed + 1000L

                    val seconds = totalMillis / 1000 % 60
                    val minutes = totalMillis / (1000 * 60) % 60
                    // Hours wrap at 24 and minutes and seconds at 60 through the modulo.
                    val hours = totalMillis / (1000 * 60 * 60) % 24

                    // Hours appear only when above zero, so short clips show MM:SS. Example: total
                    // 3,725,000 ms gives hours 1, minutes 2, seconds 5, shown as "01:02:05".
                    var displayHours = ""
                    if (hours > 0) {
                        displayHours = if (hours < 10) "0" else ""
                        displayHours += "$hours:"
                    }

                    var displayMinutes = if (minutes < 10) "0" else ""
                    displayMinutes += "$minutes:"

                    var displaySeconds = if (seconds < 10) "0" else ""
                    displaySeconds += "$seconds"

                    timerView.text = "$displayHours$displayMinutes$displaySeconds"
                }
            }

            15 -> {
                // Kind 15 hands the URI argument to the UriHandler target.
                val onActivityResult = target as UriHandler
                onActivityResult.invoke(argument as Uri)
            }

            // Kinds 16–23 pass target and argument unchanged to static helpers. The casts are
            // nullable, so a null argument is passed through.
            // Kinds 16 to 23 called private lambdas of datatransport (job service), ExoPlayer
            // (audio/video event dispatchers, network type observer, spherical view) and Guava
            // (async removal listener); none of them is reachable from outside those libraries.
            16, 17, 18, 19, 20, 21, 22, 23 -> throw UnsupportedOperationException("private library callback (datatransport/ExoPlayer/Guava)")

            24 -> {
                // Kind 24 delivers the retrieved Typeface to the font callback.
                val fontResultCallback = target as ResourcesCompat.FontCallback
                fontResultCallback.onFontRetrieved(argument as Typeface)
            }

            // Kind 25 runs the argument and then releases the runner.
            25 -> {
                val runnable: Runnable
                runnable = argument as Runnable
                val releasableRunner: ReleasableRunner = target as ReleasableRunner

                // The finally block releases the runner even if the runnable throws. The exception
                // still propagates after the release.
                try {
                    runnable.run()
                } finally {
                    releasableRunner.release()
                }
            }

            26 -> {
                // Saves the AR preview image and opens the image editor with the text print data
                val arEditScreenActivity = target as ArEditScreenActivity
                // The selection is hidden only around saveArPreviewImage and shown again right
                // after, with true passed to showSelection.
                if (arEditScreenActivity.arTextEditor != null) {
                    val textOverlayManager = arEditScreenActivity.arTextEditor!!.textOverlay()
                    textOverlayManager.hideSelection(arEditScreenActivity.binding.textLayer)
                }

                @Suppress("UNCHECKED_CAST")
                val fileUriRef = argument as Ref.ObjectRef<Uri>
                fileUriRef.element = arEditScreenActivity.saveArPreviewImage()
                if (arEditScreenActivity.arTextEditor != null) {
                    arEditScreenActivity.arTextEditor!!.textOverlay()
                        .showSelection(arEditScreenActivity.binding.textLayer, true)
                }

                // Worked example: preview y 100 and card height 1000 give 457.1. Marker y 500 and
                // height 80 give 40, because the halving is integer division. finalY = 457.1 + 100
                // − 540 = 17.1.
                val editorY = arEditScreenActivity.binding.printPreview.y
                val editorHeight = arEditScreenActivity.binding.printPreview.cardView.height.toFloat()
                val scaledHeight = editorHeight * 0.4571f
                val offsetY = arEditScreenActivity.binding.qrMarker.y
                val offsetHeight = arEditScreenActivity.binding.qrMarker.height / 2
                val finalY = scaledHeight + editorY - (offsetY + offsetHeight)
                // If saveArPreviewImage returned null, Kotlin's toString gives the text "null"
                // here.
                val safeFilePath = fileUriRef.element.toString()

                // fontIndex is null when there is no editor. A null index, 0 or anything above 11
                // falls to "Arial".
                val fontIndex = arEditScreenActivity.arTextEditor?.let {
                    it.textOverlay().selectedProperties.fontIndex
                }
                val fontFamily = when (fontIndex) {
                    1 -> "CourierNewPSMT"
                    2 -> "HiraMinProN-W3"
                    3 -> "Papyrus"
                    4 -> "Cochin"
                    5 -> "Zapfino"
                    6 -> "SnellRoundhand"
                    7 -> "SavoyeLetPlain"
                    8 -> "Rockwell"
                    9 -> "Optima-Regular"
                    10 -> "GillSans"
                    11 -> "TrebuchetMS"
                    else -> "Arial"
                }
                // The mask keeps only the low 24 bits, dropping alpha. For example, 0xFF336699
                // formats as "#336699". Gradient mode uses colorValue directly; otherwise the
                // colour resource is resolved first.
                val colorString =
                    if (arEditScreenActivity.arTextEditor?.useGradient!!) "#%06X".format(arEditScreenActivity.arTextEditor!!.gradientConfig.colorValue and 0xFFFFFF)
                    else "#%06X".format(arEditScreenActivity.getColor(arEditScreenActivity.arTextEditor!!.gradientConfig.colorResId) and 0xFFFFFF)

                val imageUrl = arEditScreenActivity.imageUrl!!
                val currentEditType = ArEditScreenActivity.currentEditType
                val qrPositionModel = arEditScreenActivity.currentSelectedQrPositionModel

                // The text and its size are both read from the active view's AutoResizeTextView.
                val editText = arEditScreenActivity.arTextEditor!!.textOverlay().activeView!!
                    .findViewById<AutoResizeTextView>(R.id.textView).text.toString()
                val fontDefSize = arEditScreenActivity.arTextEditor!!.textOverlay().activeView!!
                    .findViewById<AutoResizeTextView>(R.id.textView).textSize
                val fillColor = arEditScreenActivity.arTextEditor?.fillStyle?.let { it.option.value }!!
                // The ratios are taken from the Pair elements as Number and converted to Float.
                val layoutOffsetRatioX = (arEditScreenActivity.getLayoutOffsetRatio().first as Number).toFloat()
                val layoutOffsetRatioY = (arEditScreenActivity.getLayoutOffsetRatio().second as Number).toFloat()
                val widthRatio = (arEditScreenActivity.getTextPositionRatio().first as Number).toFloat()
                val heightRatio = (arEditScreenActivity.getTextPositionRatio().second as Number).toFloat()
                // The angle is the rotation of the text_resize_ll frame in the active view.
                val angle = arEditScreenActivity.arTextEditor!!.textOverlay().activeView!!
                    .findViewById<FrameLayout>(R.id.text_resize_ll).rotation
                // Alignment defaults to 1 when there is no editor or no align style.
                val alignGravity = arEditScreenActivity.arTextEditor?.alignStyle?.let { it.option.value } ?: 1

                val arTextPrintInfoModel = ARTextPrintInfoModel(
                    editText,
                    fontFamily,
                    fontDefSize,
                    colorString,
                    fillColor,
                    layoutOffsetRatioX,
                    layoutOffsetRatioY,
                    widthRatio,
                    heightRatio,
                    angle,
                    safeFilePath,
                    alignGravity
                )

                // The same file path goes into both models, so the print info and the outer data
                // model point at one saved image.
                val arTextPaintDataModel = RalneLioDataModel(
                    safeFilePath,
                    currentEditType,
                    qrPositionModel.qrPosition,
                    0,
                    arTextPrintInfoModel = arTextPrintInfoModel
                )

                // isExtractedFromVideo is false when the intent has no such extra.
                ImageEditorNavigator.openImageEditor(
                    arEditScreenActivity,
                    imageUrl,
                    finalY,
                    arTextPaintDataModel,
                    arEditScreenActivity.intent.getBooleanExtra("isExtractedFromVideo", false)
                )
            }

            // Kinds 27, 28 and the last branch belonged to Camera2/CameraX capture sessions
            // (sequence futures, capture callback maps, pending capture callbacks), internal to
            // CameraX.
            else -> throw UnsupportedOperationException("capture session callbacks are internal to CameraX")
        }
    }
}
