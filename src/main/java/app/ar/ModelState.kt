package app.ar

/**
 * A text colour choice of the AR editor: its swatch ([id]) and colour resource; [isGradient]
 * marks the swatch whose colour is picked freely, held in [gradientColor].
 */
class ModelState(val id: Int, val colorRes: Int, val size: Int, val isGradient: Boolean) {
    var gradientColor: Int = 0
    val colorValue: Int get() = gradientColor
    val colorResId: Int get() = colorRes
}
