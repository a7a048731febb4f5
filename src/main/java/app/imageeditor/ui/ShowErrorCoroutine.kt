/*
 * Shows the message held in the Ref in a dialog whenever it differs from the empty string, null
 * included; otherwise it calls handlePrintClick.
 */
package app.imageeditor.ui

import app.jalnetec.state.DialogUtils
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import kotlin.jvm.internal.Ref

fun showErrorCoroutine(
    artPrintErrorMessage: Ref.ObjectRef<String?>,
    activityRef: ImageEditorActivity,
) {
    if (artPrintErrorMessage.element != "") {
        DialogUtils.createMessageDialog(
            activityRef,
            artPrintErrorMessage.element,
            null,
            null,
            CancelClickListener(15),
            20,
        ).show()
    } else {
        activityRef.handlePrintClick()
    }
}
