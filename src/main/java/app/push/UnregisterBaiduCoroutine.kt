package app.push

import app.api.WeldevikApiClient
import app.api.NotificationRegistrar
import com.elsadex.instaxsquarelink.api.requestmodel.RegisterNotificationRequestModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sends the Baidu ids without a smartphone id to the server and stores the result through
 * [handleBaiduStatus] on the main thread.
 */
suspend fun unregisterBaiduCoroutine(
    baiduUserId: String,
    baiduChannelId: String,
    baiduRegistrationId: String,
) {
    // smartPhoneId is left unset, unlike in registerBaiduCoroutine.
    val unregistrationRequest = RegisterNotificationRequestModel(
        deviceType = "baidu",
        baiduUserId = baiduUserId,
        baiduChannelId = baiduChannelId,
    )
    val result = withContext(Dispatchers.IO) {
        // baiduRegistrationId is not sent. It is only handed to handleBaiduStatus, which stores it
        // as the Baidu token.
        NotificationRegistrar(WeldevikApiClient.instance, unregistrationRequest)
    }
    CoroutineScope(Dispatchers.Main).launch {
        handleBaiduStatus(result, baiduRegistrationId)
    }
}
