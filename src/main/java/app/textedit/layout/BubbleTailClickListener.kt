package app.textedit.layout

import android.view.View
import android.widget.ImageView
import com.elsadex.instaxsquarelink.R

/**
 * A tap on a speech bubble's tail accent: kind 0 (right) moves the tail to the left side, kind 1
 * (left) to the right side.
 */
class BubbleTailClickListener(
    private val editor: SpeechBubbleEditor,
    private val bubble: View,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        val right = bubble.findViewById<ImageView>(R.id.ivRightAccent)
        val left = bubble.findViewById<ImageView>(R.id.ivLeftAccent)
        val toLeft = kind == 0
        left.visibility = if (toLeft) View.VISIBLE else View.INVISIBLE
        right.visibility = if (toLeft) View.INVISIBLE else View.VISIBLE
        editor.rootView = bubble
    }
}
