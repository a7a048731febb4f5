/*
 * Fetches a network print from the server, decides whether its images need downloading, and ends
 * in one of three ways: it passes null paths to the callback, reports the error status, or
 * downloads the collage image and hands its local path on. Progress reporting, Base64 decoding and
 * file downloads all go through the NetworkPrintDownloader it is given. The callback also receives
 * the whole server response, so the caller can store it. If the downloader was cancelled,
 * downloadFile returns early and the callback is never reached.
 */
package fennerio

import android.net.Uri
import api.ApiClient
import com.elsadex.instaxsquarelink.api.responsemodel.NetworkFenneRioResponse
import app.ar.config.WeldevikRepository as DatabaseRepository
import template.TemplateUtils

class DownloadCoroutine(
    private val downloader: NetworkPrintDownloader,
    private val callback: (collagePath: String?, reactionUrl: String?, response: NetworkFenneRioResponse) -> Unit
) {
    /**
     * Suspends on the server request before reporting anything, so progress 10 means the response
     * has arrived, whatever its status.
     */
    suspend fun run() {
        val response = ApiClient.downloadNetworkPrint(downloader.requestId, downloader.serverUid)

        downloader.launchProgress(10)
        val downloadData = response.downloadData
        // This count comes from the template and is compared below with the number of images the
        // server actually returned.
        val imageCount = TemplateUtils.getImageCount(downloadData?.templateName)
        val uid = downloader.serverUid

        // The result is null when no stored inbox row has a date for this uid, and that case
        // counts as changed.
        val rawDate = DatabaseRepository.instance.weldevikDataBase.inboxDao().getLastUpdatedDate(uid)

        // Web UI prints are always refreshed; other sources only when the server copy changed.
        val changed = if (downloader.printType == DownloadSource.PRINT_FROM_WEB_UI) 1 else {
            if (rawDate == null) 1 else {
                if (rawDate != response.downloadData?.lastUpdatedOn) 1 else 0
            }
        }

        // If the status is 0 and the print changed, it is downloaded; if the status is 0 and
        // nothing changed, the callback gets null paths; any nonzero status goes to reportError,
        // whatever changed is.
        if (response.status != 0 || changed == 0) {
            if (response.status == 0 && changed == 0) {
                callback(null, null, response)
            } else {
                downloader.reportError(response.status)
            }
        } else {
            if (downloader.printType != DownloadSource.PRINT_FROM_WEB_UI) {
                val images = response.downloadData?.imageDetailArray
                // n is 0 only when an image array came back with the wrong size, for example a
                // 4-image template with 3 images returned; a missing array counts as loaded (1).
                val n = if (images != null && imageCount != images.size) 0 else 1
                DatabaseRepository.instance.weldevikDataBase.inboxDao().updateAllLayoutImagesLoaded(n, uid)
            }

            var collageUrl: String? = response.downloadData?.collageImageUrl
            var reactionUrlToUse: String? = response.downloadData?.reactionImageUrl

            // Web UI prints may override the image URLs with Base64 encoded query parameters.
            if (downloader.printType == DownloadSource.PRINT_FROM_WEB_UI) {
                val uri = downloader.uri
                // A query value that is the literal text "null" is treated as absent.
                val encoded1 = uri?.let {
                    val raw = it.getQueryParameter("reactionImageUrl")
                    if (raw == "null") null else raw
                }
                val decoded1 = encoded1?.let { downloader.decodeBase64(it) }
                val encoded2 = uri?.let {
                    val raw = it.getQueryParameter("collageImageUrl")
                    if (raw == "null") null else raw
                }
                val decoded2 = encoded2?.let { downloader.decodeBase64(it) }

                // A decoded value replaces the server URL only if it is a non-empty http or https
                // URL; otherwise the response's URL stays.
                if (decoded1 != null && decoded1.isNotEmpty() && isWebUrl(decoded1)) reactionUrlToUse = decoded1
                if (decoded2 != null && decoded2.isNotEmpty() && isWebUrl(decoded2)) collageUrl = decoded2
            }

            // Only uid varies in this name; downloadFile puts each file into a fresh random
            // directory.
            val filename = "nw_print_$uid.jpg"
            if (collageUrl != null && !collageUrl.isBlank()) {
                // When the file finishes, progress 10 is reported again, and the callback gets
                // whatever path the download listener hands back.
                downloader.downloadFile(collageUrl, filename, 10) { collagePath ->
                    callback(collagePath, reactionUrlToUse, response)
                }
            } else {
                // saveRecord treats null paths as nothing to store.
                callback(null, null, response)
            }
        }
    }

    private fun isWebUrl(url: String): Boolean {
        val scheme = Uri.parse(url).scheme ?: return false
        return scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true)
    }
}
