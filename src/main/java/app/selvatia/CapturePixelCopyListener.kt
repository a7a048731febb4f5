/*
 * Receives the result of a `PixelCopy` of the AR view. On success, it scales the copied bitmap to
 * 480×854 and hands it to the activity's video recorder as thumbnail and, once, as preview.
 * Results that arrive while the activity is below `RESUMED` are ignored, and the handler thread
 * that delivered the callback is then quit.
 */
package app.selvatia

import android.graphics.Bitmap
import android.os.HandlerThread
import android.view.PixelCopy
import androidx.lifecycle.Lifecycle
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArScannerActivity
import java.io.IOException

class CapturePixelCopyListener(
    private val activity: ArScannerActivity,
    private val bitmap: Bitmap,
    private val handlerThread: HandlerThread,
) : PixelCopy.OnPixelCopyFinishedListener {
    override fun onPixelCopyFinished(result: Int) {
        if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            try {
                if (result == PixelCopy.SUCCESS) {
                    // The size is fixed whatever the source aspect: for example, 1080×1920 becomes
                    // 480×854, while a 1080×1080 copy would be stretched.
                    val scaledBitmap = Bitmap.createScaledBitmap(bitmap, 480, 854, true)
                    val videoRecorder = activity.videoRecorder
                    // `active` is cleared right after the preview is set, so only the first
                    // successful copy while it is set becomes the preview.
                    if (videoRecorder != null && videoRecorder.active) {
                        videoRecorder.preview = scaledBitmap
                        videoRecorder.active = false
                    }
                    if (videoRecorder != null) {
                        // The thumbnail is overwritten by every successful copy.
                        videoRecorder.thumbnail = scaledBitmap
                    }
                } else {
                    val msg = activity.getString(R.string.preview_error)
                    activity.showErrorDialog(msg)
                }
            } catch (e: IOException) {
                val msg = e.toString()
                activity.showErrorDialog(msg)
                return
            }
        }
        // `quitSafely` lets the thread finish messages already due before it stops.
        handlerThread.quitSafely()
    }
}
