package app.gesture2

/** Gesture state of a touched view: idle, dragging or zooming. */
typealias TouchMode = app.editor.ui.TouchMode
