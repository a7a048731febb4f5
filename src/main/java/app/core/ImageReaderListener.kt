package app.core

/** Source of captured images; tells how many images it holds at most. */
interface ImageReaderListener {
    fun getMaxImageCount(): Int
}
