/*
 * Kinds of color target; TextStyleCallback treats TEXT_COLOR apart from all others.
 */
package app.imageeditor.ui;

public enum ColorTargetType {
    TEXT_COLOR,
    TEXT_BG_COLOR,
    COLOR_LIST,
    HSBA_COLOR,
    IMAGE_DROPPER,
}
