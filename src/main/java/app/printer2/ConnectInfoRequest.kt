package app.printer2

/**
 * Asks for the server token of [serverType], authenticating the smartphone first when none is
 * stored; retries on status 1012 are counted here.
 */
class ConnectInfoRequest(val serverType: Int) {
    var retryEnabled = true
    var retryCount = 0

    suspend fun execute(): TemplateItem = loadAuthToken(this)
}
