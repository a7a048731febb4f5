// Stand-in for ML Kit image labelling (com.google.mlkit:image-labeling, not served): ImageLabeling.getClient.
package com.google.mlkit.vision.label

import com.google.mlkit.vision.label.defaults.ImageLabelerOptions

object ImageLabeling {
    @JvmStatic
    fun getClient(options: ImageLabelerOptions): ImageLabeler = ImageLabeler(options)
}
