package app.editor.ui;

/**
 * TextPropertyMapping gives each constant a case index; add new constants there too.
 */
public enum TextProperty {
    SIZE,           // overlay Size
    COLOR,          // Text Color
    GRAVITY,        // Text alignment
    FONT_FAMILY,    // Text font family
    BACKGROUND,     // Background color
    TEXT_APPEARANCE  // Text appearance

}
