package app.push

import core.AppContext
import app.api.WeldevikApiClient
import app.api.RegisterNotificationAction
import com.elsadex.instaxsquarelink.api.requestmodel.RegisterNotificationRequestModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sends the Baidu ids together with this phone's smartphone id to the server and hands the
 * response on to the main thread.
 */
suspend fun registerBaiduCoroutine(
    baiduUserId: String,
    baiduChannelId: String,
    baiduRegistrationId: String,
) {
    // The smartphone id is read on the caller's thread, before the switch to IO.
    val mySmartPhoneId = AppContext.preferenceStore().getSmartPhoneId()
    val registrationRequest = RegisterNotificationRequestModel(
        smartPhoneId = mySmartPhoneId,
        deviceType = "baidu",
        baiduUserId = baiduUserId,
        baiduChannelId = baiduChannelId,
    )
    val result = withContext(Dispatchers.IO) {
        // baiduRegistrationId goes to the action as its own argument, not inside the request
        // model.
        RegisterNotificationAction(WeldevikApiClient.instance, registrationRequest, baiduRegistrationId)
    }
    // This is a separate scope, so the continuation is not cancelled with the caller, and this
    // function returns before the continuation runs.
    CoroutineScope(Dispatchers.Main).launch {
        baiduSyncContinuation(result)
    }
}
