/*
 * Acts as a one-argument callback for the image editor, with its meaning set by a fixed kind.
 * Kinds 1, 2, 4, 5 and the default fill an AlertDialog.Builder with a message and a cancelable
 * flag. Kind 0 forwards an int to ActionRunnable kind 0 on the UI thread. Kind 3 takes a Boolean
 * and updates the save setting and the print mode icon. The argument must match the type its kind
 * expects, or the cast fails.
 */
package app.imageeditor.ui

import android.app.AlertDialog
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import app.bluetooth.PrinterStatus
import app.weldevik.WeldevikError
import app.settings.AppHelper

class ImageEditorDialogCallback(
    private val activity: ImageEditorActivity,
    private val type: Int
) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (type) {
            0 -> {
                val value = p1 as Int
                // Switches to the UI thread, where ActionRunnable restores the editor UI and shows
                // an error dialog for this value.
                activity.runOnUiThread(ActionRunnable(value, 0, activity))
            }
            1 -> {
                val builder = p1 as AlertDialog.Builder
                builder.setTitle("")
                builder.setMessage(activity.getString(2131952123))
                builder.setCancelable(true)
            }
            2 -> {
                val builder = p1 as AlertDialog.Builder
                builder.setMessage(activity.getString(2131952258))
                builder.setCancelable(true)
            }
            3 -> {
                val st = p1 as Boolean
                // isSaveChecked is stored on the companion, not on this activity instance. true
                // selects the first drawable and false the second.
                ImageEditorActivity.isSaveChecked = st
                val res = if (st) 2131231374 else 2131231373
                activity.binding.printModeIcon.setImageResource(res)
            }
            4 -> {
                val builder = p1 as AlertDialog.Builder
                builder.setTitle("")
                builder.setMessage(activity.getString(2131951924))
                builder.setCancelable(true)
                // Kinds 4 and 5 also clear isPrinting while building the dialog.
                activity.isPrinting = false
            }
            5 -> {
                val builder = p1 as AlertDialog.Builder
                builder.setTitle("")
                // The message comes from AppHelper for the no-paper printer error rather than from
                // a fixed string resource.
                builder.setMessage(AppHelper.getErrorMessage(builder.getContext(), PrinterStatus.WELDEVIK_ERROR, (WeldevikError.CAMERA_NO_PAPER_ERROR)))
                builder.setCancelable(true)
                activity.isPrinting = false
            }
            else -> {
                val builder = p1 as android.app.AlertDialog.Builder
                builder.setMessage(activity.getString(2131952115))
                // Unlike the other builder kinds, the default sets no title and makes the dialog
                // non-cancelable.
                builder.setCancelable(false)
            }
        }
    }
}
