package app.analytics

import app.jalnetec.util.WeldevikUtils

/** Records a non-fatal error under its error code. */
object AnalyticsCrashErrorHandler {
    @JvmStatic
    fun reportError(code: Int, description: String) {
        WeldevikUtils.reportError(code, description)
    }
}
