package app.data;

/**
 * Mutable holder for one byte; callers read and write value directly.
 */
public final class ByteValue {
    // Represents a single byte value
    public byte value;
}
