package app.ar

/**
 * Where the QR code sits on the AR card; each position has its own arrow in the card layout
 * (ArrowViewFinder).
 */
enum class QrPosition {
    BOTTOM,
    TOP,
    LEFT,
    RIGHT,
    NONE;

    companion object {
        /** The card's starting position: the QR code in its corner, with no arrow. */
        @JvmField
        val BOTTOM_RIGHT = NONE
    }
}
