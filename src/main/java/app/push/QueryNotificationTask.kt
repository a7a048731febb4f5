package app.push

import kotlinx.coroutines.CoroutineScope

/** Coroutine body of [queryNotificationCoroutine]: removes received print [uid] on the server, then [onDone]. */
class QueryNotificationCoroutine(private val uid: String, private val onDone: () -> Unit) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = queryNotificationCoroutine(uid, onDone)
}
