// Stand-in for ML Kit's Japanese text recognizer options (com.google.mlkit:text-recognition-japanese, not served).
package com.google.mlkit.vision.text.japanese

import com.google.mlkit.vision.text.ScriptTextRecognizerOptions

class JapaneseTextRecognizerOptions private constructor() :
    ScriptTextRecognizerOptions("japanese") {

    class Builder {
        fun build(): JapaneseTextRecognizerOptions = JapaneseTextRecognizerOptions()
    }
}
