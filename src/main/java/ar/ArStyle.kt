package ar

/** Look of the photo picker of the AR-type chooser (BASIC2 also lists HEIC, HEIF and DNG files). */
enum class ArStyle {
    BASIC,
    BASIC2
}
