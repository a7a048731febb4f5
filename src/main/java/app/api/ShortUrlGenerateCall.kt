/*
 * Requests a short URL for an action's label and passes the response to a text input result
 * handler. The class is itself a suspend function of CoroutineScope, so it can be launched
 * directly, and invoke ignores the scope and runs execute.
 */
package app.api

import app.coroutines.CoroutineDispatchers
import app.coroutines.CoroutineLauncher
import app.imageeditor.ui.TextInputResultHandler
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

internal class ShortUrlGenerateCall(
    private val action: FloatArrayAction,
    private val textInputResultHandler: TextInputResultHandler
) : suspend (CoroutineScope) -> Unit {

    /**
     * The completion argument is ignored.
     */
    constructor(action: FloatArrayAction, textInputResultHandler: TextInputResultHandler, completion: Continuation<*>?) :
        this(action, textInputResultHandler)

    override suspend fun invoke(scope: CoroutineScope) = execute()

    suspend fun execute() {
        val client = WeldevikApiClient.instance
        val label = action.label
        // The request runs on IO, and the handler is called on Main only after it returns, so the
        // UI side always gets a finished response.
        val response = CoroutineLauncher.withContext(CoroutineDispatchers.IO) {
            GenerateShortUrlCall(client, label).execute()
        }
        CoroutineLauncher.withContext(CoroutineDispatchers.Main) {
            ShortUrlContinuation(textInputResultHandler, response, null).invoke(this, null)
        }
    }
}
