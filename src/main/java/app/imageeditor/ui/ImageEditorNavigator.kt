/*
 * Builds the text input dialog and the intents that open the image editor. The dialog hands the
 * caller's callback and the dialog itself to each listener object it creates, so closing,
 * back-press cancelling and saving all report through that one callback. Saving goes through
 * MultiClickListener kind 0, which passes the typed text, or the marker _cancelled_ when the field
 * is empty. The three open functions each start ImageEditorActivity with a different printType
 * number and their own set of extras, which the activity reads back by key name.
 */
package app.imageeditor.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import base.HostActivity
import app.listeners.MultiActionClickListener
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.model.RalneLioDataModel
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity

object ImageEditorNavigator {

    /**
     * Shows a plain text input dialog.
     */
    fun showTextInputDialog(
        context: Context,
        defaultText: String = "",
        isTitle: Boolean = false,
        callback: (String, Dialog) -> Unit
    ) {
        // A new dialog is built on every call, so nothing carries over from an earlier one.
        val dialog = Dialog(context)

        // The transparent window background lets the layout's own shape show in place of the
        // default dialog frame.
        dialog.window?.setBackgroundDrawableResource(
            android.R.color.transparent
        )

        // The window feature has to be requested before setContentView; requesting it after
        // content is added throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_title_editor)

        /* -------- character count -------- */

        val tvCharCount = dialog.findViewById<TextView>(
            R.id.titleCharacterCount
        )

        /* -------- close -------- */

        dialog.findViewById<View>(
            R.id.rl_back
        ).setOnClickListener(
            MultiActionClickListener(callback,dialog,1)
        )

        /* -------- cancel outside -------- */

        dialog.setCanceledOnTouchOutside(false)

        // Touch-outside cancelling is turned off above, so this listener runs only for back-press
        // or cancel(), and it reports through the same callback as the buttons.
        dialog.setOnCancelListener(DialogCancelListener(callback,dialog))

        /* -------- edit text -------- */

        val editTitle = dialog.findViewById<EditText>(
            R.id.editTextTitle
        )

        // The field is filled 100 ms later on the main looper, not at once; the runnable gets the
        // title flag, the field, the counter view and defaultText.
        Handler(
            Looper.getMainLooper()
        ).postDelayed(
            TextOrLoadEventRunnable(isTitle,editTitle,dialog,defaultText,tvCharCount,context),
            100
        )

        // Only title input gets the character-limit watcher; other dialogs attach no text listener
        // here.
        if (isTitle) {

            editTitle.addTextChangedListener(
                CharLimitTextWatcher(editTitle, tvCharCount, context)
            )
        }

        /* -------- save -------- */

        dialog.findViewById<View>(
            R.id.saveDialog
        ).setOnClickListener(
            MultiClickListener(editTitle,callback,dialog,0)
        )

        /* -------- open keyboard -------- */

        editTitle.requestFocus()

        // Focus was requested on the field just before, so the keyboard that this mode asks for
        // opens on it.
        dialog.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
        )

        // The dialog is shown only after every listener is attached, so no click or cancel can
        // arrive before the callback is wired.
        dialog.show()
    }

    fun openImageEditor(
        context: Context,
        imagePath: String,
        bubbleOffset: Float,
        ralneLioDataModel: RalneLioDataModel?,
        isExtractedFromVideo: Boolean
    ) {
        // printType 2 marks this entry; isFromImageHistory is always false on this path.
        val intent = Intent(context, ImageEditorActivity::class.java).apply {

            putExtra(
                "printType", 2
            )

            putExtra(
                "filePath", imagePath
            )

            putExtra(
                "bubbleOffset", bubbleOffset
            )

            putExtra(
                "ralneLioDataModel", ralneLioDataModel
            )

            putExtra(
                "isExtractedFromVideo",
                isExtractedFromVideo
            )

            putExtra(
                "isFromImageHistory", false )

            // If an ImageEditorActivity is already in the task, it is brought to the front and
            // gets this intent through onNewIntent, not a fresh instance.
            addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        }

        context.startActivity(intent)
    }

    fun openImageEditorFromWeb(
        context: Context,
        imagePath: String,
        networkUserType: String?,
        networkReactionCount: String?,
        networkServerUid: String?,
        isPrintFromWeb: Boolean = false
    ) {
        // printType 5 marks a web entry; the three network strings may be null and are put as null
        // extras.
        val intent = Intent(context, ImageEditorActivity::class.java)

        intent.putExtra("printType", 5)

        intent.putExtra("filePath", imagePath)

        intent.putExtra("networkUserType", networkUserType)

        intent.putExtra("networkReactionCount", networkReactionCount)

        intent.putExtra("networkServerUid", networkServerUid)

        // A web image is never treated as a video frame here, whatever the caller passes.
        intent.putExtra("isExtractedFromVideo", false)

        intent.putExtra("isPrintFromWeb", isPrintFromWeb)

        context.startActivity(intent)
    }

    /**
     * Opens the editor with printType 1 and weldevikCamera false. filePath may be null.
     */
    fun openImageEditorFromPath(
        activity: HostActivity,
        filePath: String?,
        isExtractedFromVideo: Boolean = false,
        isFromImageHistory: Boolean = false
    ) {
        // With the default arguments both flags are false, so a call with just a path opens
        // neither as a video frame nor as a history item.
        val intent = Intent(activity, ImageEditorActivity::class.java)
        intent.putExtra("printType", 1)
        intent.putExtra("filePath", filePath)
        intent.putExtra("weldevikCamera", false)
        intent.putExtra("isExtractedFromVideo", isExtractedFromVideo)
        intent.putExtra("isFromImageHistory", isFromImageHistory)
        activity.startActivity(intent)
    }
}
