package app.colorpicker

import colorpicker.ColorPickerListener

/** Told the colour the picker's magnifier now shows (ColorPickerLayout.selectedColor, "#RRGGBB"). */
typealias ActivityRunnable = ColorPickerListener

/** The name ColorPickerLayout calls: hands the picked colour on. */
fun ColorPickerListener.onColorSelected(color: String) = onColorPicked(color)
