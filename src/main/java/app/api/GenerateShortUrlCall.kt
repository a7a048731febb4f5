package app.api

import com.elsadex.instaxsquarelink.api.responsemodel.GenerateShortURLResponseModel

/** Has the server make a short link (and a deep link) for [longUrl]. */
internal class GenerateShortUrlCall(private val client: WeldevikApiClient, private val longUrl: String) {
    suspend fun execute(): GenerateShortURLResponseModel = api.ApiClient.generateShortUrl(longUrl)
}
