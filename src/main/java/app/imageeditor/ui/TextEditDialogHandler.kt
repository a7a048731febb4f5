package app.imageeditor.ui

/** The text dialog of a tapped speech bubble: the same handling as TextEditDialogCallback. */
typealias TextEditDialogHandler = TextEditDialogCallback
