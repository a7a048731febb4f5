package app.api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Sends whether analytics is [enable]d to the server, then hands the status to [handler] on Main. */
internal class SendAnalyticsStatusAction(
    private val client: WeldevikApiClient,
    private val enable: Boolean,
    private val handler: (Int?) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val response = api.ApiClient.sendAnalyticStatus(enable)
        withContext(Dispatchers.Main) { handler(response.status) }
    }
}
