package camerainternal

import androidx.camera.core.ImageInfo
import cameraimpl.CaptureProcessor

/** Image info that carries the capture's camera metadata. */
interface ResultImageInfo : ImageInfo {
    val captureResult: CaptureProcessor
}
