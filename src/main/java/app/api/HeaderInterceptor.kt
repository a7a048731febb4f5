package app.api

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okio.Buffer
import okio.ForwardingSource
import okio.buffer

/**
 * kind 0: adds the client key ([target], a String) to every request.
 * kind 1: reports how much of each response body has been read, in percent, to [target], an
 * (Int) -> Unit.
 */
class HeaderInterceptor(private val target: Any?, private val kind: Int) : Interceptor {

    @Suppress("UNCHECKED_CAST")
    override fun intercept(chain: Interceptor.Chain): Response {
        if (kind == 0) {
            return chain.proceed(chain.request().newBuilder().header("Client-Key", target.toString()).build())
        }
        val response = chain.proceed(chain.request())
        val body = response.body ?: return response
        val total = body.contentLength()
        val progress = target as (Int) -> Unit
        val source = object : ForwardingSource(body.source()) {
            var read = 0L
            override fun read(sink: Buffer, byteCount: Long): Long {
                val n = super.read(sink, byteCount)
                if (n > 0) read += n
                if (total > 0) progress((read * 100 / total).toInt())
                return n
            }
        }
        return response.newBuilder().body(source.buffer().asResponseBody(body.contentType(), total)).build()
    }
}
