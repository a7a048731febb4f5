// Stand-in for ML Kit text recognition (its model loads only from Google Play services): the options a client is made with.
package com.google.mlkit.vision.text

/** The options of one script's recognizer (Latin, or a script that [ScriptTextRecognizerOptions] names). */
interface TextRecognizerOptionsInterface
