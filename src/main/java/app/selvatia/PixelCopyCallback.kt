/*
 * Receives a PixelCopy result: on success it passes the filled bitmap to onSuccess, and otherwise
 * it reports a failed-save string through onError. The copyThread is quit safely on every path.
 */
package app.selvatia

import android.content.Context
import android.graphics.Bitmap
import android.os.HandlerThread
import android.view.PixelCopy
import com.elsadex.instaxsquarelink.R

class PixelCopyCallback(
    private val onSuccess: (Bitmap) -> Unit,
    private val bitmap: Bitmap,
    private val onError: (String) -> Any?,
    private val context: Context,
    private val copyThread: HandlerThread
) :
    PixelCopy.OnPixelCopyFinishedListener {
    override fun onPixelCopyFinished(result: Int) {
        if (result == PixelCopy.SUCCESS) {
            try {
                onSuccess(bitmap)
            } catch (e: Exception) {
                e.message?.let { onError(it) }
                copyThread.quitSafely()
                return
            }
        } else {
            onError(context.getString(R.string.toast_failed_to_save_photo))
        }

        copyThread.quitSafely()
    }
}
