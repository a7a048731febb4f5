package app.ar

/** A frame choice of the AR editor's crop panel (its drawable). */
class FrameItem(val backgroundRes: Int)
