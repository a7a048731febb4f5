package image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import app.logging.Logger
import app.crop.ProgressListener
import com.elsadex.instaxsquarelink.ui.print_history.PreviewSaveToGalleryActivity

/**
 * Receives the cropped background photo of the card decoration screen. Kind 4 puts the printed
 * card ([cardBitmap]) in the middle of the photo and saves the result to the gallery. The view
 * capture [capturedBitmap] stands in when the cropped file can't be read.
 */
class CardImageListener(
    val capturedBitmap: Bitmap?,
    val kind: Int,
    val cardBitmap: Bitmap,
    val activity: PreviewSaveToGalleryActivity,
) : ProgressListener {

    override fun onSuccess(path: String) {
        val background = BitmapFactory.decodeFile(Uri.parse(path).path ?: path) ?: capturedBitmap
        activity.runOnUiThread { activity.onConnectionChanged(true) }
        if (background == null) {
            Logger.logError("CardImageListener : cropped background not available")
            return
        }
        val result = Bitmap.createBitmap(background.width, background.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(background, 0f, 0f, null)
        canvas.drawBitmap(
            cardBitmap,
            (background.width - cardBitmap.width) / 2f,
            (background.height - cardBitmap.height) / 2f,
            null
        )
        PreviewSaveToGalleryActivity.saveFinalBitmapToGallery(activity, result)
    }

    override fun onFailure(message: String) {
        Logger.logError("CardImageListener : crop failed $message")
        activity.runOnUiThread { activity.onConnectionChanged(true) }
    }
}
