// Stand-in for ML Kit's Korean text recognizer options (com.google.mlkit:text-recognition-korean, not served).
package com.google.mlkit.vision.text.korean

import com.google.mlkit.vision.text.ScriptTextRecognizerOptions

class KoreanTextRecognizerOptions private constructor() :
    ScriptTextRecognizerOptions("korean") {

    class Builder {
        fun build(): KoreanTextRecognizerOptions = KoreanTextRecognizerOptions()
    }
}
