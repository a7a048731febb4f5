/*
 * Forwards six names to Logger2's three levels: log and i go to info, d and debug to debug, e and
 * logError to error.
 */
package app.logging

/**
 * Short-named entry points to the app log ([Logger2]).
 */
object Logger {
    @JvmStatic
    fun log(message: String?) = Logger2.log(message)

    @JvmStatic
    fun i(message: String?) = Logger2.log(message)

    @JvmStatic
    fun d(message: String?) = Logger2.debug(message)

    @JvmStatic
    fun debug(message: String?) = Logger2.debug(message)

    @JvmStatic
    fun e(message: String?) = Logger2.error(message)

    @JvmStatic
    fun logError(message: String?) = Logger2.error(message)
}
