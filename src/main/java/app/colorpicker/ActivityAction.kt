package app.colorpicker

/** Gesture state of the colour picker's magnifier: idle, dragging or zooming. */
typealias ActivityAction = app.editor.ui.TouchMode
