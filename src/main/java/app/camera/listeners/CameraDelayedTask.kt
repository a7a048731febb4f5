/*
 * Runs one deferred camera step on the CameraActivity chosen by taskId: 0 registers a
 * DispatchRunnable on a future obtained for the activity, 1 refreshes the date display, and any
 * other id hides the countdown GIF and takes the photo.
 */
package app.camera.listeners

import android.util.Log
import android.view.View
import android.widget.ImageView
import app.bridge.DispatchRunnable
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.weldevikCamera.CameraActivity
import androidx.core.content.ContextCompat

class CameraDelayedTask(
    private val activity: CameraActivity,
    private val taskId: Int
) : Runnable {

    override fun run() {
        when (taskId) {
            0 -> {
                val future = com.bumptech.glide.c_2.r(activity)

                // The listener runs through the activity's main executor, so DispatchRunnable
                // executes on the main thread once the future completes.
                future.addListener(
                    DispatchRunnable(activity, future, 20),
                    ContextCompat.getMainExecutor(activity)
                )
            }

            1 -> {
                activity.updateDateDisplay()
            }

            else -> {
                // Any exception from hiding the view or capturing is logged, so this run then
                // ends without a shot but with an error record.
                try {
                    activity.visibleAreaWidgets
                        .findViewById<ImageView>(R.id.inst_camera_visible_widget_counter_gif)
                        .visibility = View.GONE

                    activity.takePhoto()
                } catch (e: Exception) {
                    Log.e("CameraDelayedTask", "Delayed capture failed", e)
                }
            }
        }
    }
}
