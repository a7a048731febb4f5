/*
 * Builds, at class load, a table turning FilterMode ordinals into switch case numbers: NONE gives
 * 1, MONOCHROME 2 and SEPIA 3.
 */
package app.jalnetec.state;

/** Lookup table mapping {@link FilterMode} ordinals to switch case numbers. */
public abstract class FilterModeMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // The AUTO slot stays 0, which matches no case.
        int[] mapping = new int[FilterMode.values().length];
        try {
            mapping[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[2] = 3;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
