package app.functions

/** What a dialog button does. */
typealias DialogAction = () -> Any?
