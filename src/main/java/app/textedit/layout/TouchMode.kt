package app.textedit.layout

/** Gesture state of a touched bubble: idle, dragging or zooming. */
typealias TouchMode = app.editor.ui.TouchMode
