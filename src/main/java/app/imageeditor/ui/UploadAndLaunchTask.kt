/*
 * Takes the slot number from the shared index once, pairs that slot's upload URL with the image at
 * the same position, and sends the file as an octet-stream body on the IO dispatcher. The outcome
 * comes back as one integer code. The follow-up callback gets the very same arguments and index
 * reference, so the next step sees the same shared state.
 */
package app.imageeditor.ui

import android.net.Uri
import api.ApiClient
import app.api.WeldevikApiClient
import app.network.api.BlobUploadApi
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Uploads the network print image at index (one of uploadSlots) to its URL, then tells
 * PrintSendCallback, which goes on with the next image or, after the last, registers the print.
 */
class UploadAndLaunchTask(
    val sheetCount: Int,
    val activity: ImageEditorActivity,
    val title: String?,
    val paperType: String,
    val userId: String,
    val sessionId: String?,
    val imageDetails: ArrayList<StickerData>,
    val images: ArrayList<Pair<Uri, Int>>,
    val stickers: ArrayList<StickerData>,
    val uploadSlots: List<BulkPrintItem>,
    val index: Ref.IntRef,
    val useOriginal: Boolean
) : Runnable {
    override fun run() {
        val position = index.element
        val next = PrintSendCallback(
            sheetCount, activity, title, paperType, userId, sessionId, imageDetails, images, stickers,
            uploadSlots, index, useOriginal
        )
        val url = uploadSlots[position].imageUploadUrl
        val path = images[position].first.path
        CoroutineScope(Dispatchers.Main).launch {
            val code = withContext(Dispatchers.IO) {
                // Without a URL or a file path nothing is sent, and the code is 1101.
                if (url == null || path == null) return@withContext 1101
                try {
                    val body = File(path).asRequestBody("application/octet-stream".toMediaType())
                    val result = WeldevikApiClient.instance.retrofit.create(BlobUploadApi::class.java).uploadBlob(url, body)
                    // 0 marks success; a failed response passes on its HTTP status, e.g. 404.
                    if (result.isSuccessful) 0 else result.code()
                } catch (e: Exception) {
                    ApiClient.errorType(e)
                }
            }
            // Back on the main dispatcher, success means exactly code 0.
            next.invoke(code == 0, code)
        }
    }
}
