package app.imageeditor.ui

import android.app.AlertDialog
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity

/**
 * Fills the editor's error dialogs. Kind 6: no image of the network collage could be prepared
 * for upload.
 */
class EditorAction(val activity: ImageEditorActivity, val kind: Int) : (AlertDialog.Builder) -> Unit {
    override fun invoke(builder: AlertDialog.Builder) {
        builder.setTitle("")
        builder.setMessage(activity.getString(R.string.UploadHost_PhotoNotUploaded_Msg))
        builder.setCancelable(true)
        builder.setPositiveButton(R.string.ok, null)
    }
}
