package app.ui

/** Told of a position. */
fun interface PositionCallback {
    fun onPosition(position: Int)
}
