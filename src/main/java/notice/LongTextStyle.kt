package notice

/** A notification shown with its whole text expanded. */
class LongTextStyle {
    var bigText: CharSequence? = null
}
