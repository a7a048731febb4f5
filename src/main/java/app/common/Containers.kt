package app.common

/** Creates the maps that the registries fill. */
object Containers {
    @JvmStatic
    fun newContainer(): MutableMap<Any?, Any?> = HashMap()
}
