/*
 * Six printable content kinds whose codes 0 to 5 equal their ordinals.
 */
package app.jalnetec.display;

public enum PrintContentType {
    MODEL_3D(0),
    BUBBLE(1),
    BACKGROUND_FILTER(2),
    DOODLE(3),
    TEXT(4),
    SKETCH(5)
    ;

    public final int value;

    private PrintContentType(int value) {
        this.value = value;
    }
}
