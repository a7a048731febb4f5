/*
 * Clears the recording state, then either shows a save-failure dialog or publishes the recorded
 * MP4 to the shared video collection and hands the file to the scanner screen as a video capture.
 */
package app.jalnetec.state

import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import app.selvatia.ArImageUpdater
import app.selvatia.ShootMode
import com.elsadex.instaxsquarelink.R

/**
 * Ends an AR video recording on the UI thread. Kind 0 (the recorder stopped cleanly) copies the
 * video to the gallery and shows its thumbnail; kind 1 reports the failure.
 */
class VideoSaveTask(private val recorder: VideoRecorder, private val kind: Int) : Runnable {
    override fun run() {
        val activity = recorder.activity
        activity.updateRecordingState(false)
        // A nonzero kind or a missing file both end here, and nothing is inserted into the media
        // store.
        if (kind != 0 || !recorder.file.exists()) {
            activity.showErrorDialog(activity.getString(R.string.toast_failed_to_save_photo))
            return
        }
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, recorder.file.name)
            put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/SQUARE Link")
            }
        }
        val resolver = activity.contentResolver
        // If insert returns null or no output stream opens, the copy is skipped without error and
        // the screen still shows the capture.
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)?.let { uri ->
            resolver.openOutputStream(uri)?.use { out -> recorder.file.inputStream().use { it.copyTo(out) } }
        }
        activity.capturedFile = recorder.file
        activity.captureMode = ShootMode.VIDEO
        ArImageUpdater(activity, null, 1).run()
    }
}
