/*
 * Handles a text dialog's result, given the entered text and the dialog. The "_cancelled_"
 * sentinel only dismisses the dialog. Mode 0 handles speech-bubble text through
 * DialogTextApplyAction, and every other mode passes the text to textEditor.
 */
package app.imageeditor.ui

import android.app.Dialog
import android.view.View
import android.widget.EditText
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity

class TextEditDialogCallback(
    private val activity: ImageEditorActivity,
    private val targetView: View,
    private val mode: Int) : Function2<String, Dialog, Unit> {

    private fun processSpeechBubbleText(
        text: String,
        dialog: Dialog) {

        // The !! throws NullPointerException if the dialog's layout has no editTextTitle.
        val editText = dialog.findViewById<EditText>(R.id.editTextTitle)!!
        // Mode 0 applies the text read back from the dialog's EditText through getBubbleText. The
        // text argument is only compared with the sentinel.
        val bubbleText: String = ImageEditorActivity.getBubbleText(editText)

        if (text != "_cancelled_") {
            val lineCount = editText.lineCount

            // This branch does not dismiss the dialog itself; only DialogTextApplyAction receives
            // it.
            DialogTextApplyAction(
                dialog,
                activity,
                targetView,
                bubbleText,
                0
            ).invoke()
        } else {
            dialog.dismiss()
        }
    }

    override fun invoke(text: String, dialog: Dialog) {
        when (mode) {
            0 -> processSpeechBubbleText(text, dialog)

            else -> {
                if (text != "_cancelled_") {
                    // Apply the text to the overlay
                    val editText = dialog.findViewById<EditText>(R.id.editTextTitle)!!

                    val lineCount = editText.lineCount

                    // Unlike mode 0, this path passes on the text argument itself and closes the
                    // dialog before textEditor sees the edit.
                    dialog.dismiss()

                    activity.textEditor.onTextEdited(targetView, text)
                } else {
                    dialog.dismiss()
                }
            }
        }
    }
}
