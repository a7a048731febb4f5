package app.printer2

/** API endpoints used with the app credentials; see [ServerEnvironment]. */
enum class PrinterAppCredentials(private val environment: ServerEnvironment) {
    STG(ServerEnvironment.STG),
    PROD(ServerEnvironment.PROD);

    val cnUrl: String
        get() = environment.apiUrl

    val globalUrl: String
        get() = environment.apiUrl
}
