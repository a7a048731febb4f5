/*
 * Builds, once at class load, a table from each TextProperty ordinal to a 1-based case number for
 * switches over TextProperty; slots left unset read 0. The numbering does not follow declaration
 * order: GRAVITY has ordinal 2 but maps to 4, while FONT_FAMILY, ordinal 3, maps to 3.
 */
package app.editor.ui;

/**
 * Maps {@link TextProperty} ordinals to switch case indices.
 */
public abstract class TextPropertyMapping {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[TextProperty.values().length];
        // Each assignment has its own try so a constant missing from the enum at run time only
        // leaves its slot 0 while the rest are still filled.
        try {
            mapping[TextProperty.SIZE.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[TextProperty.COLOR.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[TextProperty.FONT_FAMILY.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[TextProperty.GRAVITY.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[TextProperty.BACKGROUND.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[TextProperty.TEXT_APPEARANCE.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
