package app.emoji

import android.util.SparseArray

/**
 * A node of the emoji code-point trie: one child per next code point, and the glyph whose code
 * point sequence ends at this node.
 */
open class MetadataNode(defaultChildrenSize: Int = 1) {
    @JvmField
    val children: SparseArray<MetadataNode> = SparseArray(defaultChildrenSize)

    @JvmField
    var sequence: EmojiGlyph? = null

    fun get(codePoint: Int): MetadataNode? = children.get(codePoint)

    /** Adds the code points start..end (inclusive) of [glyph] below this node. */
    fun put(glyph: EmojiGlyph, start: Int, end: Int) {
        val codePoint = glyph.getCodepointAt(start)
        var node = get(codePoint)
        if (node == null) {
            node = MetadataNode()
            children.put(codePoint, node)
        }
        if (end > start) {
            node.put(glyph, start + 1, end)
        } else {
            node.sequence = glyph
        }
    }
}
