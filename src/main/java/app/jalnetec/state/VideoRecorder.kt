package app.jalnetec.state

import android.graphics.Bitmap
import android.media.MediaRecorder
import app.dispatch.DispatchHolder2
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArScannerActivity
import java.io.File
import java.util.Date

/**
 * A video recording of the AR scanner into [file]: frames of the scene ([thumbnail]) are drawn on
 * the recorder's surface by TaskRunnable 13 while [isActive]; [preview] keeps a frame for the
 * screen's thumbnail, refreshed whenever [active] is set.
 */
class VideoRecorder(@JvmField val activity: ArScannerActivity, @JvmField val file: File) {
    @Suppress("DEPRECATION")
    @JvmField
    val recorder: MediaRecorder = MediaRecorder()

    /** Recording goes on while this is true. */
    @JvmField
    var isActive = true
    val isRecording: Boolean get() = isActive

    /** The next recorded frame becomes [preview]. */
    @JvmField
    var active = true

    /** Set once the recorder has started. */
    @JvmField
    var finished = false

    @set:JvmName("setIsFinished")
    var isFinished: Boolean
        get() = finished
        set(value) {
            finished = value
        }

    @JvmField
    var thumbnail: Bitmap? = null

    @JvmField
    var preview: Bitmap? = null

    @JvmField
    var startTime: Date? = null

    /** The screen and the file name of the recording (first: the activity, second: the name). */
    @JvmField
    var session: DispatchHolder2? = null

    init {
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder.setOutputFile(file.absolutePath)
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        // The frames are drawn at 480x854 (ArTrackingListener), about 15 a second.
        recorder.setVideoSize(480, 854)
        recorder.setVideoFrameRate(15)
        recorder.setVideoEncodingBitRate(2_000_000)
        try {
            recorder.prepare()
        } catch (e: Exception) {
            // start() fails in turn, and the recording ends with an error.
            e.printStackTrace()
        }
    }
}
