package androidx.emoji2.text;

import app.emojidata.MetadataTable;

/**
 * One emoji of the app's emoji metadata (its copy of emoji2's rasterizer, whose fields are private
 * to that library): {@link #c()} is its metadata entry, field {@code c} caches the glyph check.
 */
public class q_2 {
    /** Low two bits: 0 unchecked, 1 glyph missing, 2 glyph present; bit 4 marks an exclusion. */
    public int c;

    private final MetadataTable item;

    public q_2(MetadataTable item) {
        this.item = item;
    }

    public MetadataTable c() {
        return item;
    }
}
