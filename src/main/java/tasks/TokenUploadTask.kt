package tasks

import app.push.registerFirebaseCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Coroutine body that uploads the push token to the server (registers it for notifications). */
class TokenUploadTask(private val registrationId: String, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        registerFirebaseCoroutine(registrationId, registrationId)
    }
}
