/*
 * One-argument callback with two roles set by the constructor: kind 0 counts a QR print in the
 * preference store and starts an AR print on the image editor, and kind 1 fills an
 * AlertDialog.Builder with a non-cancelable print prompt. Both return Unit.
 */
package app.imageeditor.ui

import android.app.AlertDialog
import app.jalnetec.display.RalneLioStatus
import core.AppContext
import app.model.PrintShareInfo
import app.print.BaseScreenActivity
import app.print.DialogClickListener
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity

class PrintCallbacks : Function1<Any, Any> {

    val activity: BaseScreenActivity
    val isVideo: Boolean
    val kind: Int

    /**
     * Only this constructor ensures the activity is an ImageEditorActivity, which the kind 0
     * branch casts to.
     */
    constructor(activity: ImageEditorActivity, isVideo: Boolean) {
        this.kind = 0
        this.activity = activity
        this.isVideo = isVideo
    }

    constructor(b: Boolean, a: BaseScreenActivity) {
        this.kind = 1
        this.isVideo = b
        this.activity = a
    }

    override fun invoke(p: Any): Any {
        when (kind) {
            0 -> {
                val shareInfo = p as PrintShareInfo
                val context = AppContext.getPreferenceStore()
                // Wrap the total QR print counter before it exceeds ten digits.
                if (context.totalQrPrintCount + 1L > 9999999999L) {
                    context.preferences.edit().putLong("totalQRPrintCount", 0L).apply()
                }
                val next = context.totalQrPrintCount + 1L
                context.preferences.edit().putLong("totalQRPrintCount", next).apply()
                (activity as ImageEditorActivity).startPrint(RalneLioStatus.AR_PRINT, isVideo, shareInfo)
            }
            else -> {
                val builder = p as AlertDialog.Builder
                builder.setTitle("")
                builder.setMessage(R.string.print_prompt)
                builder.setCancelable(false)
                // Only the positive button is set here; it passes isVideo and the activity to
                // DialogClickListener with kind 0.
                builder.setPositiveButton(
                    R.string.print,
                    DialogClickListener(isVideo, activity, 0)
                )
            }
        }
        return Unit
    }
}
