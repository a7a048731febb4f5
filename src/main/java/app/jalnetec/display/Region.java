/*
 * Four regions whose codes 0 to 3, read through getCode, equal their ordinals, plus a static Y_2
 * instance built with 1.
 */
package app.jalnetec.display;

import androidx.fragment.app.Y_2;

public enum Region {
    WW(0),
    CN(1),
    US(2),
    EU(3)
    ;
    public static final Y_2 HELPER = new Y_2(1);
    public final int value;

    public int getCode() {
        return value;
    }

    private Region(int value) {
        this.value = value;
    }
}
