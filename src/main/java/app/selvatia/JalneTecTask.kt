/*
 * Runs one step on the scanner, chosen by action: start video recording, hide the toast, hide the
 * flash effect, or hide the scan overlay and show the display content.
 */
package app.selvatia

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import app.jalnetec.tasks.TaskRunnable
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArScannerActivity
import java.util.Date

class JalneTecTask(val activity: ArScannerActivity, val action: Int) :
    Runnable {
    override fun run() {
        when (action) {
            0 -> {
                val videoRecorder = activity.videoRecorder
                if (videoRecorder != null) {
                    val mediaRecorder = videoRecorder.recorder
                    // The surface is read only after start(). If start() throws, the stack trace
                    // is printed, and startTime, finished and the worker thread are all skipped.
                    try {
                        mediaRecorder.start()
                        videoRecorder.startTime = Date()
                        videoRecorder.finished = true
                        val surface = mediaRecorder.surface
                        Thread(
                            TaskRunnable(videoRecorder, surface, 13)
                        ).start()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            1 -> (activity.binding.layJalneTecToast as FrameLayout).visibility = View.GONE


            // ArImageUpdater posts this 200 ms after it shows the flash.
            2 -> activity.binding.imageViewToShowFlashEffect.visibility =
                View.GONE


            else ->
            try {
                (activity.binding.scanOverlay as ImageView).visibility = View.GONE
                // Any exception from hiding the overlay or showing the content is dropped
                // silently.
                activity.showDisplayContent()
            } catch (ignored: Exception) {
            }
        }
    }

}
