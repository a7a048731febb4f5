// Stand-in for ML Kit's Japanese text recognizer options (com.google.mlkit:text-recognition-japanese, not served).
package com.google.mlkit.vision.text.japanese

import com.google.mlkit.vision.text.ScriptTextRecognizerOptions
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface

class JapaneseTextRecognizerOptions private constructor() :
    ScriptTextRecognizerOptions(TextRecognizerOptionsInterface.LATIN_AND_JAPANESE, "japanese", "ja") {

    class Builder {
        fun build(): JapaneseTextRecognizerOptions = JapaneseTextRecognizerOptions()
    }
}
