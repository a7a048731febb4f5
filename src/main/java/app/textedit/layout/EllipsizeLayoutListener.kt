package app.textedit.layout

import android.text.TextUtils
import android.view.ViewTreeObserver
import android.widget.TextView

/**
 * Once a bubble's text is laid out: text longer than the bubble's box ends in an ellipsis, and
 * the listener removes itself.
 */
class EllipsizeLayoutListener(
    private val textView: TextView,
    private val editor: SpeechBubbleEditor
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        textView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val layout = textView.layout ?: return
        if (layout.lineCount > textView.maxLines) {
            textView.ellipsize = TextUtils.TruncateAt.END
        }
    }
}
