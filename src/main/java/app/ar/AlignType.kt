package app.ar

/** Alignment of AR text; [value] is what the print data stores (0 left, 1 centre, 2 right). */
enum class AlignType(val value: Int) {
    ALIGN_LEFT(0),
    ALIGN_CENTER(1),
    ALIGN_RIGHT(2)
}
