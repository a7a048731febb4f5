// Stand-in for ML Kit image labelling (com.google.mlkit:image-labeling, not served): the labeler client.
package com.google.mlkit.vision.label

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable
import com.google.mlkit.vision.label.defaults.ImageLabelerOptions

/**
 * No labelling model ships with this build, so every image is processed without a label: the
 * task succeeds with an empty list.
 */
class ImageLabeler internal constructor(val options: ImageLabelerOptions) : Closeable {

    fun process(image: InputImage): Task<List<ImageLabel>> {
        require(image.width > 0 && image.height > 0) { "Invalid image size" }
        return Tasks.forResult(emptyList())
    }

    /** Nothing is held open without a model. */
    override fun close() {}
}
