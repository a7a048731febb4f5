package collage

/** Told which collage frame was picked. */
fun interface CollageSelectionListener {
    fun onCollageSelected(position: Int)
}
