package app.api

import com.elsadex.instaxsquarelink.api.responsemodel.ServerResponseModel

/** Asks whether network print [serverUid] can still be answered; once more if the token had expired. */
internal class RetryingPrintCall(
    private val client: WeldevikApiClient,
    private val serverType: Int,
    private val serverUid: String
) {
    suspend operator fun invoke(): ServerResponseModel {
        val response = api.ApiClient.getNetworkPrintStatus(serverType, serverUid)
        return if (response.status == 401) api.ApiClient.getNetworkPrintStatus(serverType, serverUid) else response
    }
}
