/*
 * Lists the three modes a color picker can be in.
 */
package app.color;

public enum ColorPickerMode {
    COLOR_LIST,
    HSBA_COLOR,
    IMAGE_DROPPER
}
