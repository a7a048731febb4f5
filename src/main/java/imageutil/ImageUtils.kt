/*
 * Helpers for CameraX frames: bitmap conversion, a JPEG format test and a null check with a
 * message.
 */
package imageutil

import android.graphics.Bitmap
import android.graphics.ImageFormat
import androidx.camera.core.ImageProxy

object ImageUtils {
    @JvmStatic
    fun toBitmap(image: ImageProxy): Bitmap = image.toBitmap()

    /** JPEG and JPEG_R (HDR JPEG, format 4101). */
    @JvmStatic
    fun isJpegFormat(format: Int): Boolean = format == ImageFormat.JPEG || format == 4101

    /**
     * Non-null values pass through; null throws NullPointerException with message.
     */
    @JvmStatic
    fun <T> checkNotNull(value: T?, message: String): T = value ?: throw NullPointerException(message)
}
