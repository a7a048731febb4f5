package app.overlay

/** Gesture state of a touched icon: idle, dragging or zooming. */
typealias GestureMode = app.editor.ui.TouchMode
