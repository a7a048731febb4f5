package bratalix.network

import app.api.FileUploadCall
import app.api.WeldevikApiClient
import app.core.UploadStream
import app.upload.UploadCallbacks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import kotlin.coroutines.Continuation

/**
 * Uploads an AR print's image file [path] to the [uploadUrl] the server gave, trying [retry] more
 * times on failure, then runs [callback] on the main thread. A last failure is thrown to the
 * stream's exception handler.
 */
class ImageUploadCoroutine(
    private val uploadUrl: String,
    private val path: String,
    private val callback: () -> Any?,
    @Suppress("UNUSED_PARAMETER") kind: Int,
    private val retry: Int,
    private val stream: UploadStream,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val progress = object : UploadCallbacks {
            override fun onProgressUpdate(percentage: Int) = Unit
        }
        var status = -1
        for (attempt in 0..retry) {
            status = FileUploadCall(File(path), progress, WeldevikApiClient.instance, uploadUrl).execute().status
            if (status == 0 || stream.closed) break
        }
        if (status != 0) throw IOException("AR image upload failed: $status")
        withContext(Dispatchers.Main) { callback() }
    }
}
