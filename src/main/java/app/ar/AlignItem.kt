package app.ar

/** An alignment choice of the AR text editor: its icon ([id]) and alignment. */
class AlignItem(var id: Int = 0, var type: AlignType = AlignType.ALIGN_CENTER) {
    val option: AlignType get() = type
}
