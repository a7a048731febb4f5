package binding

import android.content.Context
import androidx.emoji2.text.FontRequestEmojiCompatConfig
import app.fonts.EmojiFontQuery

/**
 * EmojiCompat set up to download its emoji font through [EmojiFontQuery].
 */
class ActivityBinding(context: Context, fontQuery: EmojiFontQuery) : FontRequestEmojiCompatConfig(context, fontQuery.request)
