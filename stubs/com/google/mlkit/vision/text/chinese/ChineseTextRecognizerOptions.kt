// Stand-in for ML Kit's Chinese text recognizer options (com.google.mlkit:text-recognition-chinese, not served).
package com.google.mlkit.vision.text.chinese

import com.google.mlkit.vision.text.ScriptTextRecognizerOptions
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface

class ChineseTextRecognizerOptions private constructor() :
    ScriptTextRecognizerOptions(TextRecognizerOptionsInterface.LATIN_AND_CHINESE, "chinese", "zh") {

    class Builder {
        fun build(): ChineseTextRecognizerOptions = ChineseTextRecognizerOptions()
    }
}
