package reporting

import app.jalnetec.display.ErrorCatalog
import app.jalnetec.util.WeldevikUtils

/**
 * Records a failure with its error code in the log and the crash report.
 */
fun reportFailure(error: ErrorCatalog, description: String) = WeldevikUtils.reportFailure(error, description)

object ErrorReporter {
    @JvmStatic
    fun reportError(code: Int, description: String) = WeldevikUtils.reportError(code, description)

    @JvmStatic
    fun reportFailure(error: ErrorCatalog, description: String) = WeldevikUtils.reportFailure(error, description)
}
