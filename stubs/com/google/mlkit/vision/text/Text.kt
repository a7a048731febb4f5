// Stand-in for ML Kit text recognition (its model loads only from Google Play services): the text found in an image.
package com.google.mlkit.vision.text

class Text(val textBlocks: List<TextBlock>) {

    /** One block of text, its lines joined by line breaks. */
    class TextBlock(val text: String)
}
