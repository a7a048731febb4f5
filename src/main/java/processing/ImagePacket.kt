package processing

import android.graphics.Matrix
import android.graphics.Rect
import android.util.Size
import app.jalnetec.ui.ExifData
import cameraimpl.CaptureProcessor

/**
 * One image on its way through the still-capture processing: the data (an image or JPEG
 * bytes), its EXIF, format, size, crop, rotation, sensor-to-buffer transform and capture metadata.
 */
class ImagePacket(
    val data: Any,
    val exif: ExifData?,
    val format: Int,
    val size: Size,
    val cropRect: Rect,
    val rotationDegrees: Int,
    val transform: Matrix,
    val captureResult: CaptureProcessor,
)
