package app.imageeditor.ui

/** The OK of the editor's plain error dialogs: it only closes the dialog. */
typealias DialogClickListener = CancelClickListener
