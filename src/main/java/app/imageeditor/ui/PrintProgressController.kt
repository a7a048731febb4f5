package app.imageeditor.ui

/** The print steps address the print controller under this name. */
typealias PrintProgressController = PrintController
