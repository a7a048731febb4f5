package app.di

/** Makes a new instance each call. */
interface Factory {
    fun create(): Any
}
