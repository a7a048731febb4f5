package ar

/** Look of an AR print's content. */
enum class ArStyle {
    BASIC,
    BASIC2
}
