package restclient

/** The HTTP response of one call and its converted body; the body is null unless the call succeeded. */
class ApiResult<T>(raw: okhttp3.Response, val body: T?) {
    val response = Response(raw)

    fun body(): T? = body

    fun code(): Int = response.code()

    val isSuccessful: Boolean
        get() = response.isSuccessful
}

/** Status line and headers of a response (its body has been read into [ApiResult.body]). */
class Response(val raw: okhttp3.Response) {
    fun code(): Int = raw.code

    val isSuccessful: Boolean
        get() = raw.isSuccessful
}
