/*
 * Lists four colour themes, plus a static Y_2 instance built with 4.
 */
package app.jalnetec.display;

import androidx.fragment.app.Y_2;

public enum ColorTheme {
    CLAY_WHITE,
    SOFT_PINK,
    SPACE_BLUE,
    UNKNOWN;

    public static final Y_2 HELPER = new Y_2(4);
}
