package app.bridge

import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy

/** The capture step that waits for a still image of its pending request. */
interface CaptureNode {
    /** The request being captured, or null. */
    val pendingRequest: CaptureRequestInfo?

    fun onImageAcquired(image: ImageProxy)

    fun onCaptureError(error: CaptureError)
}

/** A capture request, known by its id. */
interface CaptureRequestInfo {
    val requestId: Int
}

/** A capture request that failed, and why. */
class CaptureError(val requestId: Int, val exception: ImageCaptureException)
