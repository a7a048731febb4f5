// Stand-in for ML Kit text recognition (its model loads only from Google Play services): the recognizer client.
package com.google.mlkit.vision.text

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable

/**
 * No text model ships with this build, so every image is processed without finding text: the
 * task succeeds with a Text that has no blocks.
 */
class TextRecognizer internal constructor(val options: TextRecognizerOptionsInterface) : Closeable {

    fun process(image: InputImage): Task<Text> {
        require(image.width > 0 && image.height > 0) { "Invalid image size" }
        return Tasks.forResult(Text(emptyList()))
    }

    /** Nothing is held open without a model. */
    override fun close() {}
}
