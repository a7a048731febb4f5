/*
 * Handles a printer result for a PrintController, with the work chosen by kind. Kind 0 handles the
 * outcome of one copy. It either schedules a DelayedRetryTask, shows a confirmation before the
 * final copy, or closes the print dialogs, and then logs analytics through the editor activity and
 * finishes printing. Any other kind decides how to wind down once a result arrives: it waits for a
 * running animation, reinitialises a stopped printer, queues an ActionTask, or hands off to
 * DispatchHolder.dismissAll. Controller fields such as copyIndex, ready, pendingDialog and
 * retryDialog are shared with EditorDialogAction, which sets ready when it shows the retry dialog.
 */
package app.imageeditor.ui

import android.os.Handler
import android.os.Looper
import android.view.WindowManager
import app.jalnetec.display.RalneLioStatus
import app.jalnetec.state.DialogUtils
import app.bluetooth.WeldevikCommandSender
import app.bluetooth.PrinterStatus
import app.collage.CollagePrintFragment
import core.AppContext
import app.dispatch.DispatchHolder
import app.weldevik.WeldevikError
import app.settings.AppHelper
import analytics.ColorTone
import analytics.PrintType
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import image.color.ColorPatternSource

class EditorCompletionTask(
    val result: PrinterStatus?,
    val controller: PrintController,
    val info: WeldevikError?,
    val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // Only PrinterStatus.OK counts as success; null and every other status take the
                // failure branch.
                var success = result == PrinterStatus.OK
                when {
                    success -> {
                        // copyIndex counts finished copies, so after this increment it is compared
                        // with copies to see whether more remain.
                        controller.copyIndex++
                        if (controller.copyIndex < controller.copies) {
                            // ready is set by EditorDialogAction kind 0 when it shows the retry
                            // dialog. Here it is consumed once, that dialog is closed, and control
                            // falls through to the shared tail with success still true.
                            if (controller.ready) {
                                controller.ready = false
                                controller.retryDialog?.let { controller.dismissSafely(it) }
                            } else {
                                // Only when exactly one copy is left (for example copies 3 and
                                // copyIndex 2) is the pending dialog replaced by the over-print
                                // confirmation.
                                if ((controller.copies - controller.copyIndex) == 1) {
                                    controller.pendingDialog?.let { controller.dismissSafely(it) }
                                    val confirmDialog = DialogUtils.showMessageDialog(controller.context, controller.context.getString(
                                        R.string.print_over_print_confirm_text), true, DialogConfigurer(
                                        kind = 3
                                    ))
                                    controller.pendingDialog = confirmDialog
                                    controller.showSafely(confirmDialog)
                                }
                                // In AR print mode no further delayed task is posted, and printing
                                // ends successfully here.
                                if (controller.printMode == RalneLioStatus.AR_PRINT) {
                                    controller.dismissAll()
                                    controller.colorPatternState?.aborted = true
                                    controller.finishPrinting(true)
                                    return
                                }
                                // DelayedRetryTask runs 2000 ms later on the main looper.
                                // Returning here skips the tail below, so the screen-on flag,
                                // analytics and finishPrinting are left untouched for this copy.
                                Handler(Looper.getMainLooper()).postDelayed(DelayedRetryTask(
                                    controller, 0
                                ), 2000)
                                return
                            }
                        } else {
                            // With every copy done, each of the three print-related dialogs that
                            // is set is closed.
                            controller.pendingDialog?.let { controller.dismissSafely(it) }
                            controller.retryDialog?.let { controller.dismissSafely(it) }
                            controller.printDialog?.let { controller.dismissSafely(it) }
                        }
                    }
                    else -> {
                        controller.retryDialog?.let { controller.dismissSafely(it) }
                        // The failure is reported with the count of copies finished so far, since
                        // copyIndex is not incremented on this path.
                        controller.onStep?.invoke(result, info, controller.copyIndex)
                        success = false
                    }
                }
                controller.pendingDialog?.let { controller.dismissSafely(it) }
                if (!controller.printing) {
                    controller.frameLayout.translationY = 0f
                }
                val editorListener = controller.listener
                if (editorListener != null) {
                    // Read after the increment above, so on success it includes the copy that just
                    // finished.
                    val index = controller.copyIndex
                    val editor = editorListener.activity
                    val template = editor.printFragment
                    if (template is CollagePrintFragment) {
                        editor.updateFrameBorderToggle()
                    }
                    // null and WELDEVIK_ERROR report info's code when info is present. Other
                    // failures report the result's own code.
                    when (result) {
                        null -> {
                            if (info != null) {
                                ImageEditorActivity.trackPrintEvent(
                                    editor, info.code)
                            }
                        }
                        PrinterStatus.WELDEVIK_ERROR -> {
                            if (info != null) {
                                ImageEditorActivity.trackPrintEvent(
                                    editor, info.code)
                            }
                        }
                        PrinterStatus.OK -> {
                            android.support.v4.media.a_2.q()
                            val deviceInfo = WeldevikCommandSender.instance.deviceInfo
                            val model = deviceInfo?.modelAndSerial()
                            // The logged color tone follows the 3D LUT setting: RICH when it is
                            // on, NATURAL otherwise.
                            val colormode = if (AppContext.getSize().is3dLutOn()) ColorTone.RICH else ColorTone.NATURAL
                            val template = editor.printFragment
                            if (template is CollagePrintFragment) {
                                // Counts entries whose second component is true: 5 entries with 3
                                // true are logged as 3 selected and 5 - 3 = 2 hidden.
                                var selectedCnt = 0
                                for ((_, selected) in template.imageEntries) {
                                    // The counter is incremented only for selected entries, and
                                    // the negative check catches Int overflow of the count.
                                    if (selected == true && ++selectedCnt < 0)
                                        throw ArithmeticException("Count overflow has happened.")
                                }
                                val hiddenCnt = template.imageEntries.size - selectedCnt
                                // Without device info no success event is logged, but printing
                                // still finishes below.
                                if (model != null) {
                                    AppHelper.getWeldevikAnalytics().logPrintSuccess(
                                        PrintType.COLLAGE_PRINT, model, editor.printId, index, colormode, ImageEditorActivity.isExtractedFromVideo, hiddenCnt, selectedCnt
                                    )
                                }
                            } else {
                                val printType2 = editor.printSourceType
                                if (model != null) {
                                    AppHelper.getWeldevikAnalytics().logPrintSuccess(
                                        printType2, model, editor.printId, index, colormode, ImageEditorActivity.isExtractedFromVideo, 0, 0
                                    )
                                }
                            }
                        }
                        else -> {
                            ImageEditorActivity.trackPrintEvent(
                                editor, result.code)
                        }
                    }
                }
                // Cleared for both outcomes; the early returns above leave the flag untouched
                // while further copies are pending.
                controller.context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                if (success) {
                    // On success a button-click color pattern is set before finishPrinting is
                    // called.
                    controller.setColorPattern(1, controller.loadColorPattern(ColorPatternSource.BUTTON_CLICK), ColorPatternListener(
                        kind = 15
                    ))
                }
                controller.finishPrinting(success)
            }
            else -> {
                // a successful result while not printing waits for the running animation
                when ((if (result == PrinterStatus.OK) 1 else 0) and (if (!controller.printing) 1 else 0)) {
                    1 -> {
                        if (controller.animatorSet.isRunning) {
                            controller.animatorSet.addListener(AnimationEndListener(
                                controller, result, info
                            ))
                        } else if (controller.printing) {
                            DispatchHolder.dismissAll(controller, result, info)
                        } else if (controller.stopped) {
                            controller.initPrinter()
                        } else {
                            // Otherwise an ActionTask of kind 1 is handed to runAfterDismiss.
                            controller.runAfterDismiss(ActionTask(controller, kind = 1))
                        }
                    }
                    else -> {
                        // Failures, and successes that arrive while printing, go straight to
                        // DispatchHolder.dismissAll along with the result and error.
                        DispatchHolder.dismissAll(
                            controller, result, info)
                    }
                }
            }
        }
    }
}
