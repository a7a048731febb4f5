package image

import android.app.Activity
import android.media.MediaScannerConnection
import android.os.Environment
import app.jalnetec.display.ImageFormat
import java.io.File

/**
 * Copies a finished card image ([sourcePath]) into the public "Pictures/SQUARE Link" folder, the
 * gallery location used before API 29.
 */
class GallerySaver(
    val activity: Activity,
    val sourcePath: String,
    val fileName: String,
    val imageFormat: ImageFormat,
    val extension: String,
) {
    /** Saves under [name] (with extension); returns the saved path, or null on failure. */
    fun saveAs(name: String): String? = try {
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SQUARE Link")
        dir.mkdirs()
        val target = File(dir, name)
        File(sourcePath).copyTo(target, false, 8192)
        MediaScannerConnection.scanFile(activity, arrayOf(target.absolutePath), null, null)
        target.absolutePath
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
