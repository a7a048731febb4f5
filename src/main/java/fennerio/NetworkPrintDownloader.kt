/*
 * Runs one network print download for a screen. start shows a cancelable progress dialog and runs
 * DownloadCoroutine on the IO dispatcher; start2 does the same without the dialog. Both save the
 * result through saveRecord and then report completion to the ActivityRunnable on the main thread.
 * The cancelled flag is set by the dialog button, and once it is set downloadFile and
 * finishDownload return without effect. Files go into a fresh random directory under the app's
 * external files, and buildRecord turns a response into an InboxEntity that saveRecord inserts,
 * either new or merged into the stored row.
 */
package fennerio

import android.app.Dialog
import android.net.Uri
import android.util.Base64
import android.widget.Button
import app.print.BaseScreenActivity
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.api.responsemodel.NetworkFenneRioResponse
import dates.DateUtils
import download.DownloadTask
import app.db.entity.InboxEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.device.connection.DeferredAction
import app.jalnetec.state.DialogUtils
import app.settings.AppHelper
import java.io.File
import java.io.UnsupportedEncodingException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * callback.run receives both progress values (10, 50, 100) and error status codes.
 */
class NetworkPrintDownloader(private val context: BaseScreenActivity, val serverUid: String,
                             val printType: DownloadSource, val requestId: Int,
                             private val callback: ActivityRunnable, val uri: Uri?) {
    /**
     * The button sets this on the main thread, download threads read it, and start and start2
     * reset it.
     */
    private var cancelled = false
    val dialog: Dialog = DialogUtils.createDialog(context)
    private val responseHandler: ImageUploadRepository

    init {
        // responseHandler is added to the coroutine contexts below, so it is a coroutine context
        // element; it is also handed to each DownloadTask.
        responseHandler = ImageUploadRepository(this)
        // Cancelling only stops later steps; a server request that is already running keeps going.
        dialog.findViewById<Button>(R.id.dialog_button).setOnClickListener {
            cancelled = true
            dismissDialog()
        }
    }

    /** Whether the user cancelled the download from the dialog. */
    val isCancelled: Boolean get() = cancelled

    /** The id the downloaded files are named by. */
    val printId: String get() = serverUid

    /** An error status of the server ends the download (see [reportError]). */
    fun onError(status: Int) = reportError(status)

    /**
     * The server answered with the print: its image at [imageUrl] is downloaded as [fileName] and
     * the download ends with it; without an image URL it ends with [imagePath]. The reaction count
     * ([reactionCount]) is not needed here: the end reports the stored message's count.
     */
    fun startDownload(imageUrl: String?, imagePath: String, fileName: String, reactionCount: String) {
        // With no URL the download ends at once with status 0 and the given imagePath.
        if (imageUrl.isNullOrBlank()) {
            finishDownload(0, imagePath, null, serverUid)
            return
        }
        // A null path from the listener ends with status -1; progress 50 is reported first.
        downloadFile(imageUrl, fileName, 50) { path -> finishDownload(if (path != null) 0 else -1, path, null, serverUid) }
    }

    /**
     * Decodes with Base64.DEFAULT and reads the bytes as UTF-8; the result is null only when
     * UnsupportedEncodingException is caught.
     */
    fun decodeBase64(base64: String): String? {
        var decoded: String? = null
        try {
            decoded = String(Base64.decode(base64, Base64.DEFAULT), Charsets.UTF_8)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return decoded
    }

    private fun dismissDialog() {
        CoroutineScope(Dispatchers.Main).launch { dialog.dismiss() }
    }

    fun downloadFile(url: String, name: String, progress: Int, onComplete: (String?) -> Unit) {
        // A cancelled download never calls onComplete, so the caller's chain stops here.
        if (cancelled) return
        // Each call gets its own random directory, so a repeated name such as nw_print_<uid>.jpg
        // does not overwrite an earlier file.
        val dirName = UUID.randomUUID().toString()
        val externalFilesDir = context.getExternalFilesDir(".NetworkPrint/$dirName")
        val path = File("${externalFilesDir?.absolutePath}${File.separator}$name").path
        // The listener reports the caller's progress value before passing the path on.
        val listener = { downloadedPath: String? ->
            launchProgress(progress)
            onComplete(downloadedPath)
        }
        val task = DownloadTask(url, path, listener, responseHandler)
        // The task starts on a new thread, so downloadFile returns before the download ends.
        Thread(DeferredAction(false, task, 2)).start()
    }

    fun launchProgress(value: Int) {
        CoroutineScope(Dispatchers.Main).launch { callback.run(value) }
    }

    /**
     * saveRecord passes the downloaded collage path as originalReactionUrl, so it ends up in
     * imagePath, while the reaction URL ends up in reactionOverlayPath; each is copied to a new
     * random .png.
     */
    fun buildRecord(response: NetworkFenneRioResponse, originalReactionUrl: String?, collageUrl: String?, type: DownloadSource): InboxEntity {
        val data = InboxEntity()
        data.uid = null
        data.isAllLayoutImagesLoaded = true
        data.serverUid = response.downloadData?.uid
        data.imagePath = originalReactionUrl?.let {
            DialogUtils.saveToFile(context, Uri.parse(it), UUID.randomUUID().toString() + ".png").toString()
        }
        data.reactionOverlayPath = collageUrl?.let {
            DialogUtils.saveToFile(context, Uri.parse(it), UUID.randomUUID().toString() + ".png").toString()
        }
        // Without a reaction array, reactionCount keeps the entity's default.
        response.downloadData?.reactionDetailArray?.let { data.reactionCount = it.size }
        // uploadDate is read as UTC with milliseconds; if parsing fails, createdDate is null and
        // the record is still built.
        val dateFormat = response.downloadData?.uploadDate?.let {
            try {
                SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).apply {
                    timeZone = TimeZone.getTimeZone("UTC")
                }.parse(it)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        data.createdDate = dateFormat
        data.messageType = 1
        // DOWNLOAD_FROM_WEB_UI always gets 3; PRINT_FROM_WEB_UI gets 3 if any reaction did not
        // come from the app, otherwise 2; other sources keep the default.
        if (type == DownloadSource.DOWNLOAD_FROM_WEB_UI) {
            data.reactionStatus = 3
        } else if (type == DownloadSource.PRINT_FROM_WEB_UI) {
            val hasReactions = countNonAppReactions(response) > 0
            data.reactionStatus = if (hasReactions) 3 else 2
        }
        data.lastUpdatedDate = response.downloadData?.lastUpdatedOn
        // Null when there is no uploadDate; otherwise DateUtils derives the expiry from it.
        data.expiryDate = response.downloadData?.uploadDate?.let { DateUtils.getExpiryDate(it) }?.let { DateUtils.parseDate(it) }
        data.dataServerType = requestId
        return data
    }

    fun finishDownload(status: Int, collagePath: String?, reactionPath: String?, uid: String?) {
        // A cancelled download ends silently, with no 100 progress and no completion call; the
        // button has already closed the dialog.
        if (cancelled) return
        launchProgress(100)
        // The dialog is dismissed before the screen hears of completion, both in the same
        // main-thread coroutine.
        CoroutineScope(Dispatchers.Main).launch {
            dialog.dismiss()
            callback.onDownloadComplete(status, collagePath, reactionPath, uid)
        }
    }

    /**
     * Unlike finishDownload, this leaves the dialog open.
     */
    fun reportError(statusCode: Int) {
        CoroutineScope(Dispatchers.Main).launch { callback.run(statusCode) }
    }

    fun start() {
        cancelled = false
        CoroutineScope(Dispatchers.Main).launch { dialog.show() }
        // The record is saved before finishDownload. For a received print the completion waits for
        // the server update, whose own status is ignored: the download response's status is
        // reported.
        val callback2: (String?, String?, NetworkFenneRioResponse) -> Unit = { r, r2, r3 ->
            saveRecord(r3, r, r2)
            if (printType == DownloadSource.DOWNLOAD_FROM_WEB_UI && r3.status == 0) {
                // A received print counts as downloaded on the server before it is shown.
                CoroutineScope(Dispatchers.IO + responseHandler).launch {
                    UpdateStatusCoroutine(this@NetworkPrintDownloader) { finishDownload(r3.status, r, r2, serverUid) }.run()
                }
            } else {
                finishDownload(r3.status, r, r2, serverUid)
            }
        }

        // The download runs on IO with responseHandler in its context; callback2 runs on whichever
        // thread DownloadCoroutine or the download listener calls it from.
        CoroutineScope(Dispatchers.IO + responseHandler).launch {
            DownloadCoroutine(this@NetworkPrintDownloader, callback2).run()
        }
    }

    /** Like [start], without the progress dialog: a quiet refresh of a shown message. */
    fun start2() {
        cancelled = false
        CoroutineScope(Dispatchers.IO + responseHandler).launch {
            DownloadCoroutine(this@NetworkPrintDownloader) { r, r2, r3 ->
                saveRecord(r3, r, r2)
                finishDownload(r3.status, r, r2, serverUid)
            }.run()
        }
    }

    /**
     * Stores a downloaded print: a new received message, or the refreshed image, reactions and
     * dates of the stored one. Nothing is stored when nothing was downloaded.
     */
    fun saveRecord(response: NetworkFenneRioResponse, collagePath: String?, reactionUrl: String?) {
        // DownloadCoroutine passes a null path for unchanged prints and for blank collage URLs, so
        // neither is stored.
        if (response.status != 0 || collagePath == null) return
        val record = buildRecord(response, collagePath, reactionUrl, printType)
        val pool = AppHelper.getPoolInstance()
        // A stored row keeps its identity and other fields and takes only the image, reactions and
        // dates from the new record; with no stored row, the whole record is inserted.
        val stored = pool.getInboxMessageByServerUid(serverUid)
        pool.insertInboxMessage(
            stored?.copy(
                imagePath = record.imagePath, reactionOverlayPath = record.reactionOverlayPath,
                reactionCount = record.reactionCount, lastUpdatedDate = record.lastUpdatedDate,
                expiryDate = record.expiryDate
            ) ?: record
        )
    }

    companion object {
        /** The print's collage image URL in a server response. */
        @JvmStatic
        fun imageUrlOf(response: NetworkFenneRioResponse): String? = response.downloadData?.collageImageUrl

        /** [downloader]'s [downloadFile], handing the downloaded path to [callback]. */
        @JvmStatic
        fun downloadFile(downloader: NetworkPrintDownloader, url: String?, name: String, progress: Int, callback: (Any?) -> Unit) {
            // A blank URL returns without ever calling callback.
            if (url.isNullOrBlank()) return
            downloader.downloadFile(url, name, progress) { callback(it) }
        }

        /**
         * Counts reactions whose reactionFromApp is false; a null or empty array gives 0, and
         * three reactions with one from the app give 2.
         */
        fun countNonAppReactions(response: NetworkFenneRioResponse): Int {
            var count = 0
            val items = response.downloadData?.reactionDetailArray
            if (items != null && items.isNotEmpty()) {
                for (i in items.indices) {
                    val item = items[i]
                    if (!item.reactionFromApp) count++
                }
            }
            return count
        }
    }
}
