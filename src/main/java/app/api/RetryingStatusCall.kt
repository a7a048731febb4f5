package app.api

import com.elsadex.instaxsquarelink.api.responsemodel.ServerResponseModel

/** Deletes the AR print [label] (local id [printId]) on the server; once more if the token had expired. */
internal class RetryingStatusCall(
    private val client: WeldevikApiClient,
    private val printId: Int,
    private val label: String
) {
    suspend operator fun invoke(): ServerResponseModel {
        val response = api.ApiClient.deleteRalneLioHistory(label)
        return if (response.status == 401) api.ApiClient.deleteRalneLioHistory(label) else response
    }
}
