/*
 * Print job kinds; the toolbar routes NETWORK_COLLAGE text clicks apart from the others.
 */
package app.imageeditor.ui;

public enum PrintType {
    SIMPLE_PRINT,
    COLLAGE_PRINT,
    AR_PRINT,
    NETWORK_COLLAGE,
    TEMPLATE_PRINT,
    NETWORK_PRINT;

    public static final PrintTypeCompanion Companion = new PrintTypeCompanion();
}
