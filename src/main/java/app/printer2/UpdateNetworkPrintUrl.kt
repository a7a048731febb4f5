/*
 * Sends an UpdateNetworkPrintRequestModel for a device token on the IO dispatcher and logs the
 * response status. It then passes the response to the callback unchecked, so the caller must
 * handle any non-zero status.
 */
package app.printer2

import app.api.WeldevikApiClient
import app.imageeditor.ui.PrintUrlResponseHandler
import app.logging.Logger
import com.elsadex.instaxsquarelink.api.requestmodel.UpdateNetworkPrintRequestModel
import com.elsadex.instaxsquarelink.api.responsemodel.GetUpdateNetworkPrintUrlResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateNetworkPrintUrl(
    deviceToken: String,
    requestBody: UpdateNetworkPrintRequestModel,
    callback: PrintUrlResponseHandler,
) {
    val response: GetUpdateNetworkPrintUrlResponse = withContext(Dispatchers.IO) {
        val apiService = WeldevikApiClient

        apiService.updateNetworkPrintUrl(deviceToken, requestBody)
    }

    Logger.d("updateNetworkPrintUrl : Response : ${response.status}")

    callback(response)
}
