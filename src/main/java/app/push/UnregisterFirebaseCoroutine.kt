package app.push

import app.api.WeldevikApiClient
import app.api.NotificationRegistrar
import com.elsadex.instaxsquarelink.api.requestmodel.RegisterNotificationRequestModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sends the Firebase token without a smartphone id to the server and stores the result through
 * [handleFirebaseStatus] on the main thread.
 */
suspend fun unregisterFirebaseCoroutine(firebaseToken: String) {
    // No smartPhoneId is set, unlike in registerFirebaseCoroutine. The token is the only id sent.
    val registrationRequest = RegisterNotificationRequestModel(
        deviceType = "android",
        firebaseToken = firebaseToken,
    )
    val result = withContext(Dispatchers.IO) {
        NotificationRegistrar(WeldevikApiClient.instance, registrationRequest)
    }
    // The token is handed on for storage, so it is saved even when the server returns a non-zero
    // status.
    CoroutineScope(Dispatchers.Main).launch {
        handleFirebaseStatus(result, firebaseToken)
    }
}
