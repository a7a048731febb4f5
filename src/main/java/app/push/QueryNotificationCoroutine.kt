package app.push

import app.api.FetchPrinterInfoAction
import app.api.WeldevikApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Sends [baiduRegistrationId] to the server and hands the response and [queryBack] on to the main thread. */
suspend fun queryNotificationCoroutine(
    baiduRegistrationId: String,
    queryBack: () -> Unit,
) {
    val result = withContext(Dispatchers.IO) {
        FetchPrinterInfoAction(WeldevikApiClient.instance, baiduRegistrationId)
    }
    CoroutineScope(Dispatchers.Main).launch {
        // queryBack is not called here. It is passed with the result to baiduSyncRetryContinuation
        // on the main thread.
        baiduSyncRetryContinuation(result, queryBack)
    }
}
