package app.dialog2;

import java.io.Serializable;

/**
 * Mutable width and height pair; both stay 0 until set.
 */
public final class IntPair implements Serializable {
    public int width;
    public int height;
}
