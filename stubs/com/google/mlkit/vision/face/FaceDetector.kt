// Stand-in for ML Kit face detection (com.google.mlkit:face-detection, not served): the detector client.
package com.google.mlkit.vision.face

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable

/**
 * No face model ships with this build, so every image is processed without finding a face: the
 * task succeeds with an empty list.
 */
class FaceDetector internal constructor(val options: FaceDetectorOptions) : Closeable {

    fun process(image: InputImage): Task<List<Face>> {
        require(image.width > 0 && image.height > 0) { "Invalid image size" }
        return Tasks.forResult(emptyList())
    }

    /** Nothing is held open without a model. */
    override fun close() {}
}
