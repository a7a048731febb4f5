package app.imagereader

/** A camera image reader. */
typealias ImageSource = androidx.camera.core.impl.ImageReaderProxy
