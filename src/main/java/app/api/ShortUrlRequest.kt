package app.api

/** The long URL to shorten. */
class ShortUrlRequest(val label: String)

typealias FloatArrayAction = ShortUrlRequest
