package app.utils

import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import app.jalnetec.state.DialogUtils

/** Dialogs and file copies of the collage editor. */
object CompressImageUtils {
    /** A yes/no dialog; cancelable says whether back closes it. */
    @JvmStatic
    fun createDialog(
        context: Context,
        title: String?,
        message: String?,
        positiveText: String?,
        positiveAction: Any?,
        negativeAction: Any?,
        cancelable: Boolean
    ): AlertDialog = DialogUtils.createConfirmDialog(context, title, message, positiveText, positiveAction, negativeAction, cancelable)

    /** An error dialog that configure fills in. */
    @JvmStatic
    fun showErrorDialog(context: Context, title: String?, configure: (AlertDialog.Builder) -> Any?): AlertDialog =
        DialogUtils.showDialog(context, title, configure, 6)

    /** Copies the image at uri into the app's cache under name. */
    @JvmStatic
    fun copyToFile(context: Context, uri: Uri, name: String): Uri = DialogUtils.copyToFile(context, uri, name)
}
