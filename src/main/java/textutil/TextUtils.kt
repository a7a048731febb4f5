package textutil

/** True for an empty text or one of white space only. */
fun String.isBlankText(): Boolean = isBlank()
