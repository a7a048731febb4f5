package app.imagereader

/** Told when a camera image reader has a new image. */
typealias ImageAvailableListener = androidx.camera.core.impl.ImageReaderProxy.OnImageAvailableListener
