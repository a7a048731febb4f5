package app.common

/** The shared default entry a registry (ComponentHelper kind 2) starts from. */
class Defaults private constructor() {
    companion object {
        @JvmField
        val INSTANCE = Defaults()
    }
}
