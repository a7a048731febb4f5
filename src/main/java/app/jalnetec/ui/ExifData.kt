package app.jalnetec.ui

import android.graphics.Matrix
import android.graphics.RectF
import androidx.camera.core.impl.utils.TransformUtils
import androidx.exifinterface.media.ExifInterface

/** An image's EXIF data; [rotation] is its orientation tag in degrees. */
class ExifData(val exif: ExifInterface) {
    val rotation: Int
        get() = exif.rotationDegrees
}

object ExifRotationUtils {
    @JvmStatic
    fun is90or270(degrees: Int): Boolean = TransformUtils.is90or270(degrees)

    @JvmStatic
    fun within360(degrees: Int): Int = TransformUtils.within360(degrees)

    /** Maps [source] onto [target] after turning it by [rotationDegrees], mirrored if asked. */
    @JvmStatic
    fun getRectToRect(rotationDegrees: Int, mirroring: Boolean, source: RectF, target: RectF): Matrix =
        TransformUtils.getRectToRect(source, target, rotationDegrees, mirroring)
}
