package emojiprocessing

import androidx.emoji2.text.EmojiCompat

/**
 * The app's emoji font (EmojiCompat), consulted only once it has loaded.
 */
class ColorResultStore private constructor() {
    /** Whether the emoji font has a glyph for [text]. */
    fun containsEmoji(text: CharSequence): Boolean {
        if (!EmojiCompat.isConfigured()) return false
        val compat = EmojiCompat.get()
        @Suppress("DEPRECATION")
        return compat.loadState == EmojiCompat.LOAD_STATE_SUCCEEDED && compat.hasEmojiGlyph(text)
    }

    companion object {
        private val INSTANCE = ColorResultStore()

        @JvmStatic
        fun instance(): ColorResultStore = INSTANCE
    }
}
