// Stand-in for ML Kit text recognition (its model loads only from Google Play services): TextRecognition.getClient.
package com.google.mlkit.vision.text

object TextRecognition {
    @JvmStatic
    fun getClient(options: TextRecognizerOptionsInterface): TextRecognizer = TextRecognizer(options)
}
