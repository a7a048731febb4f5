package app.imageeditor.ui

/** The step that SimplePrintFragment's card runs again once its load animation has stopped. */
typealias ViewInflater = () -> Unit
