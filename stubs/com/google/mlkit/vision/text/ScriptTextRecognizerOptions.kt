// Stand-in base for the ML Kit Chinese/Devanagari/Japanese/Korean text recognizer options (not served).
package com.google.mlkit.vision.text

/** Options of a script model that is not bundled here; [script] names it. */
abstract class ScriptTextRecognizerOptions(val script: String) : TextRecognizerOptionsInterface
