package app.download

/**
 * The end of a network print download: whether it succeeded, the two image paths and a message
 * (the reaction count, or the error code).
 */
interface ActivityController : (Boolean, String?, String?, String?) -> Unit {
    fun onResult(success: Boolean, filePath: String?, secondaryPath: String?, message: String?)

    override fun invoke(success: Boolean, filePath: String?, secondaryPath: String?, message: String?) =
        onResult(success, filePath, secondaryPath, message)

    fun report(success: Boolean, filePath: String?, secondaryPath: String?, message: String?) =
        onResult(success, filePath, secondaryPath, message)
}
