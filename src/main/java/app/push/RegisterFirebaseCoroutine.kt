/*
 * Builds an android-type request holding this phone's smartphone id and Firebase token, runs it on
 * the IO dispatcher, then passes the response to firebaseSyncContinuation on the main thread.
 */
package app.push

import core.AppContext
import app.api.WeldevikApiClient
import app.api.RegisterNotificationAction
import com.elsadex.instaxsquarelink.api.requestmodel.RegisterNotificationRequestModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Firebase counterpart of [registerBaiduCoroutine]. */
suspend fun registerFirebaseCoroutine(firebaseToken: String, baiduRegistrationId: String) {
    val mySmartPhoneId = AppContext.preferenceStore().getSmartPhoneId()
    val registrationRequest = RegisterNotificationRequestModel(
        smartPhoneId = mySmartPhoneId,
        deviceType = "android",
        firebaseToken = firebaseToken,
    )
    val result = withContext(Dispatchers.IO) {
        RegisterNotificationAction(WeldevikApiClient.instance, registrationRequest, baiduRegistrationId)
    }
    // The launched coroutine is not tied to the caller's scope, so this function returns without
    // waiting for the continuation.
    CoroutineScope(Dispatchers.Main).launch {
        firebaseSyncContinuation(result)
    }
}
