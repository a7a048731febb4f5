package app.print

/** The card fragments name the editor's print type so. */
typealias PrintType = app.imageeditor.ui.PrintType
