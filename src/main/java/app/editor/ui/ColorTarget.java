package app.editor.ui;

/**
 * Chooses whether a picked color goes to the text or its background.
 */
public enum ColorTarget {

    /* Text color */
    TEXT_COLOR,
    /* Background color */
    BACKGROUND_COLOR

}
