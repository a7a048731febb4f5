// Stand-in for androidx.emoji v1's EmojiAppCompatTextView (androidx.emoji:emoji-appcompat, not served); AppCompatTextView already processes emoji through emoji2.
package androidx.emoji.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class EmojiAppCompatTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr)
