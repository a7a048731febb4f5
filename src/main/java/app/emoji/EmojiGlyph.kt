package app.emoji

import app.dispatch.ComponentHelper
import app.emojidata.MetadataTable

/**
 * The [index]-th emoji of the metadata list that [repo] holds as its primary table; its entry's
 * fields are read from the list's flat buffer.
 */
class EmojiGlyph(private val repo: ComponentHelper, private val index: Int) {

    /** This emoji's entry table in the list's entry vector (field 6). */
    fun getEntry(): MetadataTable {
        val list = repo.primary as MetadataTable
        val vectorRef = list.offset(6) + list.position
        val element = vectorRef + list.buffer.getInt(vectorRef) + 4 + index * 4
        val entry = MetadataTable()
        entry.buffer = list.buffer
        entry.position = element + list.buffer.getInt(element)
        return entry
    }

    /** Length of the entry's code point vector (field 16); 0 when absent. */
    fun getCodepointsLength(): Int {
        val entry = getEntry()
        val field = entry.offset(16)
        if (field == 0) return 0
        val vectorRef = field + entry.position
        return entry.buffer.getInt(vectorRef + entry.buffer.getInt(vectorRef))
    }

    fun getCodepointAt(codePointIndex: Int): Int {
        val entry = getEntry()
        val field = entry.offset(16)
        if (field == 0) return 0
        val vectorRef = field + entry.position
        return entry.buffer.getInt(vectorRef + entry.buffer.getInt(vectorRef) + 4 + codePointIndex * 4)
    }
}
