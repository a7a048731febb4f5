package image.color

/**
 * The LED colour patterns of asset config/ColorPattern.json; jsonKey is the pattern's key there.
 */
enum class ColorPatternModel(val jsonKey: String) {
    BUTTON_CLICK("BUTTON_CLICK"),
    SEND_PRINT_IMAGE("SEND_PRINT_IMAGE"),
    POST_DOMINANT_COLOR("POST_DOMINANT_COLOR"),
    PRINT_COMPLETE("PRINT_COMPLETE"),
}

typealias ColorPatternSource = ColorPatternModel
typealias ColorPatternStep = ColorPatternModel
typealias TriggerSource = ColorPatternModel
