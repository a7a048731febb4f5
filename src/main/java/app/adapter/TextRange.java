/*
 * Mutable holder pairing a text with start and end indices.
 */
package app.adapter;

public final class TextRange {
    public int startIndex;

    public int endIndex;

    public CharSequence text;
}
