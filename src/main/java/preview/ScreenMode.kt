package preview

/** Which background the card decoration screen is choosing or editing. */
enum class ScreenMode {
    COLOR_SELECT_MODE,
    COLOR_EDIT_MODE,
    IMAGE_SELECT_MODE,
    IMAGE_EDIT_MODE,
}
