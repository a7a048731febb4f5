/*
 * Kinds of editing target: the image, a foreground icon, or text.
 */
package app.imageeditor.ui;

public enum EditModeKind {
    IMAGE_EDIT_MODE,
    FG_ICON_EDIT_MODE,
    TEXT_EDIT_MODE,
}
