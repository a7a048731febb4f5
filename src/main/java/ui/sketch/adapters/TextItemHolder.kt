/*
 * Holder for text items whose root view is the dispatcher's target frame and whose text view comes
 * from its payload.
 */
package ui.sketch.adapters

import androidx.emoji.widget.EmojiAppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import app.dispatch.Dispatcher
import com.elsadex.instaxsquarelink.ui.components.SquareFrameLayout

class TextItemHolder(itemView: Dispatcher) : RecyclerView.ViewHolder(itemView.target as SquareFrameLayout) {
    val textView: EmojiAppCompatTextView

    init {
        textView = itemView.payload as EmojiAppCompatTextView
    }
}
