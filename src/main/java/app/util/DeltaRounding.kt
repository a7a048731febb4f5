package app.util

/** A finger movement in px rounded to whole pixels, as view sizes take them. */
fun Float.roundDelta(): Int = Math.round(this)
