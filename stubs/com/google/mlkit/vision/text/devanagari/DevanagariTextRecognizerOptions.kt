// Stand-in for ML Kit's Devanagari text recognizer options (com.google.mlkit:text-recognition-devanagari, not served).
package com.google.mlkit.vision.text.devanagari

import com.google.mlkit.vision.text.ScriptTextRecognizerOptions
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface

class DevanagariTextRecognizerOptions private constructor() :
    ScriptTextRecognizerOptions(TextRecognizerOptionsInterface.LATIN_AND_DEVANAGARI, "devanagari", "hi") {

    class Builder {
        fun build(): DevanagariTextRecognizerOptions = DevanagariTextRecognizerOptions()
    }
}
