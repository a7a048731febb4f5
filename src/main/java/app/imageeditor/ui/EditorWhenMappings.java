/*
 * Holds six lookup tables that turn enum ordinals into switch case numbers for DisplayMode,
 * PrintState, ColorPickerMode, DisplayType, OptionType, and the ordinals from
 * EnumOrdinals.values(3). Each table is sized to its enum's value count and filled once in the
 * static block; entries that are not set stay 0. Reordering constants in any of these enums
 * changes their ordinals, so the matching table must change with it.
 */
package app.imageeditor.ui;

import app.jalnetec.display.DisplayMode;
import app.jalnetec.display.DisplayType;
import app.color.ColorPickerMode;
import app.options.OptionType;
import app.print.PrintState;
import app.util.EnumOrdinals;

public abstract class EditorWhenMappings {
    public static final int[] $EnumSwitchMapping$0;
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;
    public static final int[] $EnumSwitchMapping$4;
    public static final int[] $EnumSwitchMapping$5;

    static {
        // DisplayMode ordinals 0 to 5 map to cases 1, 2, 4, 3, 5 and 6, so ordinals 2 and 3 swap
        // places.
        int[] is = new int[DisplayMode.values().length];
        try {
            is[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            is[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            is[3] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            is[2] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            is[4] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            is[5] = 6;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$0 = is;
        // PrintState ordinal 1 is case 1, 2 is case 2, 0 is case 3, and 3 is case 4.
        int[] is1 = new int[PrintState.values().length];
        try {
            is1[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            is1[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            is1[0] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            is1[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$1 = is1;
        // Only ColorPickerMode ordinals 0 and 1 get cases; any other ordinal reads 0.
        int[] is2 = new int[ColorPickerMode.values().length];
        try {
            is2[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            is2[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$2 = is2;
        // DisplayType ordinal 1 becomes case 5. Ordinals 0, 2, 3 and 4 become cases 1 to 4, and
        // ordinal 5 becomes case 6.
        int[] is3 = new int[DisplayType.values().length];
        try {
            is3[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            is3[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            is3[3] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            is3[4] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            is3[1] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            is3[5] = 6;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$3 = is3;
        // OptionType ordinals 0 to 4 map to cases 1 to 5 in order.
        int[] is4 = new int[OptionType.values().length];
        try {
            is4[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            is4[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            is4[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            is4[3] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            is4[4] = 5;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$4 = is4;
        // Ordinal 1 becomes case 1, 2 becomes case 2, and 0 becomes case 3.
        int[] is5 = new int[EnumOrdinals.values(3).length];
        try {
            is5[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            is5[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            is5[0] = 3;
        } catch (NoSuchFieldError e) {
        }
        $EnumSwitchMapping$5 = is5;
    }
}
