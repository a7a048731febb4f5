package app.ar

/** A font choice of the AR text editor (a font resource). */
class FontItem(val fontId: Int)
