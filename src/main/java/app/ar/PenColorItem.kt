package app.ar

/** A doodle pen colour: its swatch ([id]) and colour. */
class PenColorItem(val id: Int, val color: Int)
