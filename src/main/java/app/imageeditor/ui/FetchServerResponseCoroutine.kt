/*
 * Sends a print request through RetryingPrintCall on the IO dispatcher, then passes the
 * ServerResponseModel to StatusCheckCoroutine on the main thread. That runs in a fresh
 * CoroutineScope, so this function returns without waiting for the status check.
 */
package app.imageeditor.ui

import app.api.WeldevikApiClient
import app.api.RetryingPrintCall
import com.elsadex.instaxsquarelink.api.responsemodel.ServerResponseModel
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun fetchServerResponseCoroutine(
    activityRef: ImageEditorActivity,
    textEditValue: Int,
    callback: ImageEditorTask,
) {
    val apiClient = WeldevikApiClient.instance
    // serverUid falls back to an empty string when recipientInfo or its serverUid is null.
    val serverUid = activityRef.recipientInfo?.serverUid ?: ""
    val serverResponse: ServerResponseModel = withContext(Dispatchers.IO) {
        RetryingPrintCall(apiClient, textEditValue, serverUid).invoke()
    }
    CoroutineScope(Dispatchers.Main).launch {
        StatusCheckCoroutine(serverResponse, callback, activityRef, null).invokeSuspend(Unit)
    }
}
