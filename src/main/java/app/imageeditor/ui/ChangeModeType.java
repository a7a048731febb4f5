/*
 * Names the text editing change modes, such as color, font, alignment and scale, plus NONE.
 */
package app.imageeditor.ui;

public enum ChangeModeType {
    NONE,
    CHANGE_COLOR_MODE,
    CHANGE_FONT_MODE,
    CHANGE_ALIGN_MODE,
    CHANGE_SCALE_POS_MODE,
    CHANGE_ALIGNMENT_MODE,
    BG_COLOR,
    TEXT_COLOR,
    TEXT_ONLY,
}
