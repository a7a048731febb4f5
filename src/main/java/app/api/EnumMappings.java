/*
 * Builds a switch table sized to the Mode constants, mapping ordinal 1 to case 1 and leaving every
 * other slot 0.
 */
package app.api;

import app.model.Mode;

public abstract class EnumMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[Mode.values().length];
        try {
            mapping[1] = 1;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
