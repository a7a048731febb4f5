// Stand-in for ML Kit's Chinese text recognizer options (com.google.mlkit:text-recognition-chinese, not served).
package com.google.mlkit.vision.text.chinese

import com.google.mlkit.vision.text.ScriptTextRecognizerOptions

class ChineseTextRecognizerOptions private constructor() :
    ScriptTextRecognizerOptions("chinese") {

    class Builder {
        fun build(): ChineseTextRecognizerOptions = ChineseTextRecognizerOptions()
    }
}
