package app.emoji.processing

/** The trie node EmojiProcessor walks. */
typealias ServiceNames = app.emoji.MetadataNode
