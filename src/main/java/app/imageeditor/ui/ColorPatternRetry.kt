package app.imageeditor.ui

import app.emoji.processing.EmojiProcessor

/** Tries PrintController.setColorPattern again once the command sender was busy. */
class ColorPatternRetry(
    val controller: PrintController,
    val printerMode: Int,
    val colorPattern: EmojiProcessor,
    val callback: Function0<Unit>
) : Runnable {
    override fun run() {
        controller.setColorPattern(printerMode, colorPattern, callback)
    }
}
