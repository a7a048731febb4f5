// Stand-in for ML Kit's Korean text recognizer options (com.google.mlkit:text-recognition-korean, not served).
package com.google.mlkit.vision.text.korean

import com.google.mlkit.vision.text.ScriptTextRecognizerOptions
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface

class KoreanTextRecognizerOptions private constructor() :
    ScriptTextRecognizerOptions(TextRecognizerOptionsInterface.LATIN_AND_KOREAN, "korean", "ko") {

    class Builder {
        fun build(): KoreanTextRecognizerOptions = KoreanTextRecognizerOptions()
    }
}
