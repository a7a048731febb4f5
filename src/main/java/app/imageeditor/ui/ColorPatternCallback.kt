package app.imageeditor.ui

import android.os.Handler
import android.os.Looper
import app.bluetooth.WeldevikCommandSender
import app.dispatch.PrintEditHelper
import app.emoji.processing.EmojiProcessor

/**
 * Runs after the "send print image" LED pattern is set: the pattern made from the image's
 * dominant colours follows, then (PrintEditHelper kind 2) the completion pattern and the image.
 */
class ColorPatternCallback(
    val timeSlot: Int,
    val pattern: List<Int>,
    val controller: PrintController,
    val endColor: EmojiProcessor,
    val imageBytes: ByteArray
) : Function0<Unit> {
    override fun invoke() {
        val next = PrintEditHelper(controller, 2, endColor, imageBytes)
        if (!android.support.v4.media.a_2.q().connected) {
            // No printer link: the next step runs at once, as setColorPattern does.
            controller.setColorPattern(3, endColor, app.crop.DispatchAction(controller, imageBytes, 4))
            return
        }
        val sender = WeldevikCommandSender.instance
        if (sender.busy) {
            Handler(Looper.getMainLooper()).postDelayed({ invoke() }, 50L)
            return
        }
        sender.sendPatternRequest(2, timeSlot, 1, ArrayList(pattern), next)
    }
}
