package app.text

/** [text] padded with leading zeros to [length] characters ("3" gives "03" for 2). */
fun pad(length: Int, text: String): String = text.padStart(length, '0')

/** [text] cut at each [delimiter]. */
fun splitText(text: String, delimiter: String): List<String> = text.split(delimiter)
