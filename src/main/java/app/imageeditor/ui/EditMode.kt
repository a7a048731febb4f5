package app.imageeditor.ui

/** The text menus name ChangeModeType so. */
typealias EditMode = ChangeModeType
