// Stand-in base for the ML Kit Chinese/Devanagari/Japanese/Korean text recognizer options (not served); the Latin one is real.
package com.google.mlkit.vision.text

import java.util.concurrent.Executor

/**
 * Options of a script model that is not bundled here: it names the script for
 * TextRecognition.getClient, which resolves the (optional) recognizer module by these values.
 */
abstract class ScriptTextRecognizerOptions(
    private val languageOption: Int,
    private val script: String,
    private val hint: String
) : TextRecognizerOptionsInterface {
    override fun getLoggingEventId(): Int = 24306
    override fun getLoggingLanguageOption(): Int = languageOption
    override fun getConfigLabel(): String = script
    override fun getLanguageHint(): String = hint
    override fun getLoggingLibraryName(): String = "play-services-mlkit-text-recognition-$script"
    override fun getLoggingLibraryNameForOptionalModule(): String = "optional-module-text-$script"
    override fun getModuleId(): String = "com.google.android.gms.vision.ocr"
    override fun getExecutor(): Executor? = null
    override fun getIsThickClient(): Boolean = false
}
