package app.rx

/** Something that is released once the work run under it has finished. */
fun interface ReleasableRunner {
    fun release()
}
