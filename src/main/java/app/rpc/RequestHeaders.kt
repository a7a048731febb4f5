package app.rpc

/** Headers sent with a request. */
typealias RequestHeaders = okhttp3.Headers

/** An option a request stream can be given (e.g. its compression). */
interface StreamOption
