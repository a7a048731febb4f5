// Stand-in for ML Kit image labelling (com.google.mlkit:image-labeling, not served): one label.
package com.google.mlkit.vision.label

class ImageLabel(val text: String, val confidence: Float)
