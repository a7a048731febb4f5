package config

/**
 * Start-up switches of the analytics setup.
 */
object AppFlags {
    /** With true, the logger is set up without waiting for the app set id. */
    @JvmField
    var skipAppSet = false
}
