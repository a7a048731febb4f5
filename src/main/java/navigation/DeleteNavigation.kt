package navigation

/** How the icon collection screen was opened; passed as the "deleteNavigation" intent extra. */
enum class DeleteNavigation {
    DEFAULT,
    DELETE,
    ICON_PICK
}
