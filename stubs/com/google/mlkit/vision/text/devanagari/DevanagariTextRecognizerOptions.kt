// Stand-in for ML Kit's Devanagari text recognizer options (com.google.mlkit:text-recognition-devanagari, not served).
package com.google.mlkit.vision.text.devanagari

import com.google.mlkit.vision.text.ScriptTextRecognizerOptions

class DevanagariTextRecognizerOptions private constructor() :
    ScriptTextRecognizerOptions("devanagari") {

    class Builder {
        fun build(): DevanagariTextRecognizerOptions = DevanagariTextRecognizerOptions()
    }
}
