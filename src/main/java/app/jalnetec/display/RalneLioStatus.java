/*
 * Three status values whose codes 0 to 2 equal their ordinals.
 */
package app.jalnetec.display;

public enum RalneLioStatus {
    NONE(0),
    AR_PRINT(1),
    DOWNLOADED(2)
    ;

    public final int value;

    RalneLioStatus(int value) {
        this.value = value;
    }
}
