package app.printer2

/** Result of [loadAuthToken]: the registration status and the "Bearer" authorization, if any. */
class TemplateItem {
    var status: Int = 0
    var authorization: String? = null

    val token: String?
        get() = authorization

    val code: Int
        get() = status
}
