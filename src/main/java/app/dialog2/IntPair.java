package app.dialog2;

import java.io.Serializable;

/**
 * Mutable width and height pair; both stay 0 until set.
 */
public final class IntPair implements Serializable {
    public int width;
    public int height;

    // As the icon creator's user-flow model (the "fontgenicUserFlowModel" extra): width is where the
    // stamp came from (1 collection, 2 camera, 3 photo), height where the photo came from (2 camera,
    // 3 photo).
    public int getSketchSource() {
        return width;
    }

    public int getUserSource() {
        return height;
    }
}
