package app.settings

/** An image from the camera. */
typealias CameraImage = androidx.camera.core.ImageProxy
