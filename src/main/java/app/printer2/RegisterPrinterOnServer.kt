/*
 * Requests a network-print upload URL for a device token and region on the IO dispatcher. It logs
 * the returned status and passes the whole response to the callback, whatever that status is.
 */
package app.printer2

import app.api.WeldevikApiClient
import app.imageeditor.ui.UploadUrlResponseHandler
import app.logging.Logger
import com.elsadex.instaxsquarelink.api.responsemodel.GetNetworkPrintUploadUrlResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun registerPrinterOnServer(
    deviceToken: String,
    region: Int,
    callback: UploadUrlResponseHandler,
) {
    val response: GetNetworkPrintUploadUrlResponse = withContext(Dispatchers.IO) {
        val apiService = WeldevikApiClient

        apiService.getNetworkPrintUploadUrl(region, deviceToken)
    }

    Logger.d("registerPrinterOnServer : Response : ${response.status}")
    if (response.status == 0) {
        response.data
    }

    callback(response)
}
