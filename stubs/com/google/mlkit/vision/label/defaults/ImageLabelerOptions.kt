// Stand-in for ML Kit image labelling (com.google.mlkit:image-labeling, not served): ImageLabelerOptions.
package com.google.mlkit.vision.label.defaults

class ImageLabelerOptions private constructor(val confidenceThreshold: Float) {
    companion object {
        @JvmField
        val DEFAULT_OPTIONS = ImageLabelerOptions(0.5f)
    }
}
