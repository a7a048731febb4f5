/*
 * Maps ColorPickerMode ordinals to switch case numbers: ordinal 1 to 1, 2 to 2, and 0 to 3.
 * Entries that are not set stay 0.
 */
package app.imageeditor.ui;

import app.color.ColorPickerMode;

public abstract class ColorPickerModeMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] is = new int[ColorPickerMode.values().length];
        try {
            is[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            is[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            is[0] = 3;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$0 = is;
    }
}
