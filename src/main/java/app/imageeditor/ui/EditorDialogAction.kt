/*
 * Reacts to a user choice on a print-related dialog for a PrintController, chosen by kind. Kind 0
 * replaces the pending dialog with a retry message and sets ready, so that EditorCompletionTask
 * closes that message after the next successful copy. Any other kind cancels the print, restores
 * the frame and editor state, and dismisses the dialog passed in.
 */
package app.imageeditor.ui

import android.app.Dialog
import android.view.View
import android.widget.TextView
import app.jalnetec.display.PrintMode
import app.jalnetec.state.DialogUtils
import com.elsadex.instaxsquarelink.R

class EditorDialogAction(
    val controller: PrintController,
    val kind: Int,
) : Function1<Dialog, Unit> {
    override fun invoke(dlg: Dialog) {
        when (kind) {
            0 -> {
                // ready is the flag EditorCompletionTask checks when a copy completes, and it is
                // set before any dialog changes.
                controller.ready = true
                controller.cancelled = true
                val pending = controller.pendingDialog
                if (pending != null) {
                    controller.dismissSafely(pending)
                }
                // No message is passed at creation; the text is filled into tv_dialog_messages
                // afterwards, and a missing view is simply skipped.
                val shownDialog =
                    DialogUtils.showMessageDialog(
                        controller.context, null, false, DialogConfigurer(
                            kind = 2
                        )
                    )
                controller.retryDialog = shownDialog
                val messageView = shownDialog.findViewById<TextView>(
                    R.id.tv_dialog_messages
                )
                if (messageView != null) {
                    messageView.text = controller.context.getString(R.string.KAPI_03203)
                }
                val retryDialog = controller.retryDialog
                val title = retryDialog?.findViewById<TextView>(
                    R.id.title_dialog
                )
                if (title != null) {
                    title.visibility = View.GONE
                }
                val retryDialog2 = controller.retryDialog
                if (retryDialog2 != null) {
                    controller.showSafely(retryDialog2)
                }
                // Resets any vertical offset of the frame.
                controller.frameLayout.translationY = 0f
            }
            else -> {
                // While printing stays true, EditorCompletionTask kind 0 skips its translation
                // reset, and its other kind sends results straight to DispatchHolder.dismissAll.
                controller.printing = true
                controller.cancelled = true
                val cps = controller.colorPatternState
                if (cps != null) {
                    cps.aborted = true
                }
                controller.finishPrinting(false)
                val listener = controller.listener
                if (listener != null) {
                    val activity = listener.activity
                    if (activity.printType == PrintMode.COLLAGE) {
                        activity.updateFrameBorderToggle()
                    }
                    activity.printInProgress = false
                }
                // The frame is made visible again, and both its view animation and the animator
                // set are stopped, so no running animation keeps moving it after cancellation.
                controller.frameLayout.visibility = View.VISIBLE
                controller.frameLayout.clearAnimation()
                controller.animatorSet.cancel()
                controller.showMessage(true)
                // The dialog passed in is closed last, after the controller state has been reset.
                controller.dismissSafely(dlg)
            }
        }
    }
}
