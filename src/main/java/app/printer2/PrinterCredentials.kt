package app.printer2

/** API endpoints used with the partner (account) credentials; see [ServerEnvironment]. */
enum class PrinterCredentials(private val environment: ServerEnvironment) {
    STG(ServerEnvironment.STG),
    PROD(ServerEnvironment.PROD);

    val cnUrl: String
        get() = environment.apiUrl

    val globalUrl: String
        get() = environment.apiUrl
}
