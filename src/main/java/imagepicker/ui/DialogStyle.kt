package imagepicker.ui

/**
 * Picker style; each style names the still-image file extensions the picker lists.
 */
enum class DialogStyle(val extensions: Array<String>) {
    BASIC1(arrayOf("jpg", "jpeg", "png")),
    BASIC2(arrayOf("jpg", "jpeg", "png", "heic", "heif", "dng")),
}
