/*
 * Collects a base URL, an optional client and converter factories; build checks the URL and
 * creates an ApiRetrofit.
 */
package restclient

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

class RetrofitBuilder {
    private var baseUrl: String? = null

    @JvmField
    val converterFactories = ArrayList<ConverterFactory>()

    @JvmField
    var client: OkHttpClient? = null

    fun baseUrl(url: String): RetrofitBuilder {
        baseUrl = url
        return this
    }

    /** Base URL must end in "/", like the library this copies. */
    fun build(): ApiRetrofit {
        val url = requireNotNull(baseUrl) { "Base URL required." }.toHttpUrl()
        require(url.pathSegments.last() == "") { "baseUrl must end in /: $url" }
        // Without a client, a default OkHttpClient is made; the copied list keeps later factory
        // additions out.
        return ApiRetrofit(url, client ?: OkHttpClient(), ArrayList(converterFactories))
    }
}
