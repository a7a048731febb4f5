package cameraimage

import androidx.camera.core.ImageProxy
import androidx.camera.core.SafeCloseImageReaderProxy
import androidx.camera.core.impl.ImageReaderProxy

/** A captured camera image. */
interface CapturedImage : ImageProxy

/** An image reader that closes its images safely when it is closed itself. */
class ImageReaderWrapper(reader: ImageReaderProxy) : SafeCloseImageReaderProxy(reader)
