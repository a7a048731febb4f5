/*
 * Handles the result of downloading an image from a link. On failure it closes the downloader
 * screen; otherwise it opens the image in the editor and then closes the screen. When the link's
 * isCommentsVisible query parameter is true and a second file came back, both decoded files go to
 * DialogUtils.stitchBitmaps, the resulting bitmap is saved in the cache, and that URI is opened
 * instead. A missing path or an undecodable file shows an error dialog instead.
 */
package app.callbacks

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import app.ar.config.WeldevikRepository
import app.jalnetec.state.DialogUtils
import app.download.ActivityController
import app.imageeditor.ui.ImageEditorNavigator
import app.util.PacketParser
import com.elsadex.instaxsquarelink.ui.dynamiclink.DynamicLinkDownloaderActivity
import java.io.File

class ImageDownloadCallback(
    imageUri: Uri,
    activity: DynamicLinkDownloaderActivity,
    sourceName: String
) : ActivityController {
    val imageUri: Uri
    val activity: DynamicLinkDownloaderActivity
    val sourceName: String

    init {
        this.imageUri = imageUri
        this.activity = activity
        this.sourceName = sourceName
    }

    override fun onResult(success: Boolean, filePath: String?, secondaryPath: String?, message: String?) {
        if (!success) {
            this.activity.finishActivity()
            return
        }
        val showComments: Boolean = this.imageUri.getBooleanQueryParameter("isCommentsVisible", false)
        // A success without a file path shows the error text with "( 1203)" added. Like the other
        // error exit, this returns without finishing the activity, so the dialog stays up.
        if (filePath == null) {
            var errorMessage: String = this.activity.getString(2131952137)
            errorMessage = PacketParser.formatError(errorMessage, "( 1203)")
            this.activity.showErrorDialog(errorMessage, DynamicLinkCallback(this.activity, 1))
            return
        }
        var finalUri: Uri = Uri.fromFile(File(filePath))
        // Without the query parameter, or without a second file, the downloaded file is opened as
        // it is.
        if (showComments && secondaryPath != null) {
            val baseBitmap: Bitmap? = BitmapFactory.decodeFile(filePath)
            val commentsBitmap: Bitmap? = BitmapFactory.decodeFile(secondaryPath)
            if (baseBitmap == null || commentsBitmap == null) {
                val errorMessage: String = this.activity.getString(2131951956)
                this.activity.showErrorDialog(errorMessage, DynamicLinkCallback(this.activity, 2))
                return
            }
            // The image with its comments is saved as a single picture and opened instead
            val stitched = DialogUtils.stitchBitmaps(baseBitmap, 0, baseBitmap, commentsBitmap)
            val cacheDir = DialogUtils.getCacheDirectory(this.activity)
            val cacheUri: Uri = DialogUtils.saveBitmapToUri(stitched, cacheDir, "network_print_image")
            finalUri = cacheUri
        }
        val uriString: String = finalUri.toString()
        // The role string passed to the editor depends on whether the repository counts sourceName
        // as the sender.
        val isSender = WeldevikRepository.getPoolInstance().isSender(this.sourceName)
        ImageEditorNavigator.openImageEditorFromWeb(
            this.activity,
            uriString,
            if (isSender) "sender" else "recipient ",
            message,
            this.sourceName,
            true,
        )
        this.activity.finishActivity()
    }
}
