package app.data;

/**
 * Plain mutable pair; nothing here combines high and low into one value.
 */
public final class BytePair {
    // Represents a pair of bytes.
    public byte high;
    public byte low;
}
