/*
 * Calls the network print API's update-network-download endpoint for a serial number with a force
 * flag, after reconfiguring the client and fetching a connect token. Every failure path returns an
 * UpdateNetworkDownloadResponse with an error status instead of throwing.
 */
package app.api

import android.support.v4.media.a_2
import app.jalnetec.display.DownloadType
import app.network.api.NetworkPrintApi
import app.printer2.ConnectInfoRequest
import com.elsadex.instaxsquarelink.api.responsemodel.UpdateNetworkDownloadResponse
import kotlinx.coroutines.CoroutineScope

internal class UpdateNetworkDownloadCall(
    private val client: WeldevikApiClient,
    private val serverType: Int,
    private val serialNumber: String,
    private val isForced: Boolean
) : suspend (CoroutineScope) -> UpdateNetworkDownloadResponse {

    /** The same call on the shared client, for a message that may have no server uid (sent as ""). */
    constructor(client: WeldevikApiClient.Companion, serverType: Int, serialNumber: String?, isForced: Boolean) :
        this(client.instance, serverType, serialNumber ?: "", isForced)

    override suspend fun invoke(scope: CoroutineScope) = execute()

    suspend fun execute(): UpdateNetworkDownloadResponse {
        // configure must come first because it rebuilds retrofit, which the API proxy below is
        // created from. On the shared instance, the change also reaches every other caller.
        client.configure(serverType, DownloadType.NONE)
        val connectInfo = ConnectInfoRequest(serverType).execute()
        // A null token means the connect step failed. Its code is kept, or replaced by 1017 when
        // that code is 0.
        val token = connectInfo.token ?: return UpdateNetworkDownloadResponse(
            status = client.defaultErrorCode(connectInfo.code)
        )

        val api = client.retrofit.create(NetworkPrintApi::class.java)
        try {
            val result = api.updateNetworkDownload(token, client.deviceInfo, serialNumber, isForced)
            val body = result.body
            // A missing body falls back to the HTTP status code, so the reply is still reported.
            if (body != null) {
                return body
            }
            return UpdateNetworkDownloadResponse(status = result.response.code())
        } catch (e: Exception) {
            e.printStackTrace()
            return UpdateNetworkDownloadResponse(status = a_2.p(e))
        }
    }
}
