package tasks

import app.push.registerBaiduCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Coroutine body that uploads the push channel (CN region) to the server. */
class ChannelUploadTask(
    private val userId: String?,
    private val channelId: String?,
    private val channelJson: String,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        registerBaiduCoroutine(userId ?: "", channelId ?: "", channelJson)
    }
}
