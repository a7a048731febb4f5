package app.upload

import api.ApiClient
import app.bluetooth.WeldevikCommandSender
import app.imageeditor.ui.UploadUrlResponseHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Asks the server for one upload URL per image of a network print (sent by the printer in use) and
 * hands the answer to onUrls on the main thread.
 */
class UploadImagesTask(
    val userId: String?,
    val imageCount: Int,
    val onUrls: UploadUrlResponseHandler,
    val previous: Any?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val printerId = WeldevikCommandSender.instance.deviceInfo?.modelAndSerial() ?: ""
        val response = ApiClient.getNetworkPrintUploadUrl(imageCount, printerId)
        withContext(Dispatchers.Main) { onUrls.invoke(response) }
    }
}
