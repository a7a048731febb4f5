package app.editor

/** Told the index (font size or frame position) the text panel has just applied. */
typealias WeldevikError2 = (Int) -> Unit
