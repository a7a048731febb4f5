package takepicture

import android.graphics.Matrix
import android.graphics.Rect
import cameraimage.CapturedImage

/** A captured image with the still-capture request it answers. */
interface CaptureInput {
    val image: CapturedImage
    val request: Request

    interface Request {
        val rotationDegrees: Int
        val cropRect: Rect
        val sensorToBufferTransform: Matrix
    }
}
