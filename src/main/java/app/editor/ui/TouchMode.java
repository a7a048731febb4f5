/*
 * Lists the three touch modes NONE, DRAG and ZOOM.
 */
package app.editor.ui;

public enum TouchMode {
    NONE, DRAG, ZOOM
}
