package results

/**
 * What the network print download screen is told about a download: a failure to show (with or
 * without its code) and the colours of a downloaded record to save.
 */
interface ResultCallback {
    fun showErrorDialog()

    fun showErrorMessage(errorCode: Int)

    fun saveRecord(type: Int, colorPaired: String, alliances: String, colorUnpaired: String)
}
