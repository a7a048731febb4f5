package com.elsadex.instaxsquarelink.model

/**
 * The background colour behind a saved print: the chosen list colour (its name and value) and the
 * hue, saturation and brightness changes that give the current colour.
 */
class BgColorProperties {
    var selectedColorName: String = "white"
    var originalBgColor: Int = 0
    var currentBgColorWithHSB: Int = 0
    var colorHue: Float = 0f
    var colorSaturation: Float = 0f
    var colorBrightness: Float = 0f
}
