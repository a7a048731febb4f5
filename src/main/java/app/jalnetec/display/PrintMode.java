/*
 * Print modes with int codes, plus a static Y_2 instance built with 3.
 */
package app.jalnetec.display;

import androidx.fragment.app.Y_2;

public enum  PrintMode {
    COLLAGE(0),
    SIMPLE_PRINT(1),
    AR_PRINT(2),
    FONTGENIC(3),
    TEMPLATE(4),
    NETWORK_PRINT(5),
    /**
     * Code 10, not 6, so here the ordinal (6) and the code differ.
     */
    AR_SCAN(10),
    ;

    public static final Y_2 HELPER = new Y_2(3);
    public final int value;

    PrintMode(int value) {
        this.value = value;
    }

}
