/*
 * Overlay kinds with int codes from -1 for NONE up to 5, each one above the previous constant's.
 */
package app.jalnetec.display;

public enum OverlayType {
    NONE(-1),
    TEXT(0),
    EMOJI(1),
    STICKER1(2),
    STICKER2(3),
    STICKER3(4),
    FONTGENIC(5)
    ;
    public final int value;

    OverlayType(int value) {
        this.value = value;
    }

}
