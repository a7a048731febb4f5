package preview

/** Which panel of the save-to-gallery screen is open. */
enum class EditMode {
    SCALE_ROTATE_EDIT,
    FILTER,
    COLOR_BLUR_CORRECTION,
}
