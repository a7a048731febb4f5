/*
 * Editor panel modes set by the toolbar and correction menu click listeners.
 */
package app.imageeditor.ui;

public enum EditorMode {
    NONE,
    EDIT_SCALE_ROT_MODE,
    LAYOUT_SELECT_MODE,
    FILTER_SELECT_MODE,
    BRIGHT_CONTRAST_MODE,
    TEXT_OR_STICKER_MODE,
    TEXT_INPUT_MODE,
    EDIT_CORRECTION_MODE,
}
