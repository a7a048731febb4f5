package colorpicker

/** Told of the colour picked, as "#RRGGBB". */
fun interface ColorPickerListener {
    fun onColorPicked(hex: String)
}
