/*
 * Reads the video on its own thread one frame every STEP_MS, scaled to THUMB_SIZE, writes each as
 * a JPEG into the cache's video_thumbnails folder, and posts every VideoFrame to the main thread.
 * After the loop the retriever is released and, unless the thread was interrupted, the finish
 * callback is posted too, even after an exception.
 */
package app.preview

import android.graphics.Bitmap
import android.net.Uri
import com.elsadex.instaxsquarelink.ui.imagepicker.VideoPreviewActivity
import wseemann.media.FFmpegMediaMetadataRetriever
import java.io.File
import java.io.FileOutputStream

/**
 * Builds the thumbnail strip of the video: one frame per second, saved into the cache. Each
 * [VideoFrame] goes to [onFrameAdded] (which adds it to the strip) and [onFinished] runs after
 * the last one, both on the main thread.
 */
class ThumbnailMakerThread(
    val activity: VideoPreviewActivity,
    val videoUri: Uri,
    val videoDuration: Long,
    val onFrameAdded: Any,
    val onFinished: Any,
) : Thread("ThumbnailMaker") {

    override fun run() {
        val retriever = FFmpegMediaMetadataRetriever()
        try {
            retriever.setDataSource(activity, videoUri)
            val dir = File(activity.cacheDir, "video_thumbnails")
            dir.mkdirs()
            var timeMs = 0L
            // The end time is included and interruption is checked between frames, e.g. a 2500 ms
            // video gives frames at 0, 1000 and 2000 ms.
            while (timeMs <= videoDuration && !isInterrupted) {
                // The retriever takes microseconds, hence the factor 1000.
                val frame = retriever.getScaledFrameAtTime(
                    timeMs * 1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST, THUMB_SIZE, THUMB_SIZE
                )
                // A time with no decodable frame is skipped, but the time still advances.
                if (frame != null) {
                    val file = File(dir, "thumb_$timeMs.jpg")
                    FileOutputStream(file).use { frame.compress(Bitmap.CompressFormat.JPEG, 80, it) }
                    val videoFrame = VideoFrame(file, timeMs)
                    activity.runOnUiThread { runCallback(onFrameAdded, videoFrame) }
                }
                timeMs += STEP_MS
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Released on every path, including after an exception.
            retriever.release()
        }
        if (!isInterrupted) {
            activity.runOnUiThread { runCallback(onFinished, null) }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun runCallback(callback: Any, arg: Any?) {
        // A callback of any other type is silently ignored; only the one-argument function
        // receives the frame.
        when (callback) {
            is Function1<*, *> -> (callback as (Any?) -> Any?).invoke(arg)
            is Runnable -> callback.run()
            is Function0<*> -> callback.invoke()
        }
    }

    companion object {
        const val STEP_MS = 1000L
        const val THUMB_SIZE = 160
    }
}
