/*
 * Implements many asynchronous callbacks as one function object whose mode picks the branch and
 * whose four untyped fields are cast per mode. Mode 0 starts a photo upload, mode 1 copies picked
 * images one at a time before handing the list on, modes 2 and 6 receive a filtered image, modes 3
 * to 5 chain a network print download, and any higher mode finishes an AR data download. Several
 * branches build a further CollageCallback or runnable, so one call continues work on a later
 * callback or thread.
 */
package app.collage

import android.graphics.ColorMatrix
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import app.common.ActionRunnable
import app.filter.PreviewFilterFragment
import app.imageeditor.ui.EditorAction
import app.imageeditor.ui.FilterResultCallback
import app.imageeditor.ui.PrintCallback as PrintUploadHandler
import app.imageeditor.ui.UploadCompletionHandler
import app.logging.Logger2 as AppLogger
import app.fennerio.DownloadResultCallback
import fennerio.NetworkPrintDownloader
import app.session.AppState
import app.support.CallbackRunnable
import app.sorting.TaskRunnable
import app.upload.UploadErrorHandlers
import app.upload.UploadImagesTask
import app.utils.CompressImageUtils
import app.utils.ImageFilter
import com.elsadex.instaxsquarelink.api.responsemodel.DownloadRalneLioDataModel
import com.elsadex.instaxsquarelink.api.responsemodel.NetworkFenneRioResponse
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArDataDownloaderActivity
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.UUID
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

class CollageCallback(
    val owner: Any?,
    val subject: Any?,
    val argument: Any?,
    val extra: Any?,
    val mode: Int
) : (Any?) -> Unit {

    /**
     * Builds a mode-1 step: urisHolder is stored as owner, the fragment as subject, the counter as
     * argument and onComplete as extra.
     */
    constructor(
        fragment: CollagePrintFragment,
        urisHolder: ArrayList<*>,
        cameraStartIndex: Ref.IntRef,
        onComplete: CollageCallback
    ) : this(urisHolder, fragment, cameraStartIndex, onComplete, 1)

    /**
     * Builds a mode-3 step: imagePath and fileName land in argument and extra and are later passed
     * to startDownload in that order.
     */
    constructor(
        downloader: NetworkPrintDownloader,
        imagePath: String,
        fileName: String,
        response: NetworkFenneRioResponse
    ) : this(downloader, response, imagePath, fileName, 3)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(o: Any?) {
        when (mode) {
            0 -> {
                val list = o as ArrayList<Pair<Uri, Int>>
                val fragment = subject as CollagePrintFragment
                val layoutIndex: Int = fragment.layoutIndex
                val printOption: Boolean = fragment.printOption
                val handler = owner as PrintUploadHandler
                val firstText = argument as String
                val secondText = extra as String
                val activity = handler.activity
                // An empty list ends loading, marks the upload failed and shows an error dialog,
                // so no upload task starts.
                if (list.isEmpty()) {
                    activity.stopLoading()
                    activity.uploadFailed = true
                    CompressImageUtils.showErrorDialog(activity, null, EditorAction(activity, 6))
                } else {
                    activity.uploadFailed = false
                    // Before the upload the content is dimmed to 40% opacity and the loading
                    // view's animation starts, unless the activity is already destroyed.
                    activity.window.setFlags(16, 16)
                    (activity.binding.contentContainer as FrameLayout).alpha = 0.4f
                    activity.binding.loadingView.visibility = View.VISIBLE
                    activity.binding.loadingView.setBackgroundResource(2131231545)
                    val loadingView = activity.binding.loadingView
                    if (!activity.isDestroyed) {
                        val background = loadingView.background
                        if (background is AnimationDrawable) {
                            background.start()
                        }
                    }
                    val rawId = handler.identifier
                    // SHA-256 hex digest of the identifier, or the identifier itself if hashing is unavailable
                    val hashedId: String? = if (rawId != null) {
                        try {
                            // A SHA-256 digest is 32 bytes; each is formatted as two lowercase hex
                            // digits, a byte of -1 as ff, giving 64 characters.
                            val digest = MessageDigest.getInstance("SHA-256").digest(rawId.toByteArray(Charsets.UTF_8))
                            var hex = ""
                            for (byte in digest) {
                                hex += String.format("%02x", byte)
                            }
                            hex
                        } catch (e: NoSuchAlgorithmException) {
                            AppLogger.log("hashing error ${e.printStackTrace()}")
                            rawId
                        }
                    } else {
                        null
                    }
                    val size = list.size
                    val completion = UploadCompletionHandler(activity, list, layoutIndex, printOption, hashedId, firstText, secondText, rawId)
                    val profile = AppState.instance.profile
                    val userId = profile?.userId()
                    val dispatcher = kotlinx.coroutines.Dispatchers.IO
                    val errorHandler = UploadErrorHandlers.handler
                    // The upload runs on the IO dispatcher with the shared error handler in its
                    // scope, taking the user id, which is null without a profile, and the image
                    // count.
                    kotlinx.coroutines.CoroutineScope(dispatcher + errorHandler).launch(
                        block = UploadImagesTask(userId, size, completion, null)
                    )
                }
            }
            1 -> {
                val (copiedUri, orientation) = o as Pair<String, Int>
                val urisHolder = owner as ArrayList<Pair<Uri, Int>>
                val fragment = subject as CollagePrintFragment
                // A blank URI is skipped but still advances the counter, so the final list can
                // hold fewer entries than there are image views.
                if (!copiedUri.isBlank()) {
                    // Each image is copied to a new file named by a random UUID, so repeated picks
                    // of the same source do not share a file name.
                    val deviceUri = CompressImageUtils.copyToFile(fragment.requireContext(), Uri.parse(copiedUri), "${UUID.randomUUID()}.jpg")
                    urisHolder.add(Pair(deviceUri, orientation))
                }
                val cameraStartIndex = argument as Ref.IntRef
                cameraStartIndex.element = cameraStartIndex.element + 1
                val onComplete = extra as CollageCallback
                // Once the counter equals the number of image views, for example 4 after the
                // fourth call in a four-slot layout, onComplete receives the list; otherwise the
                // next step is posted on the main thread 200 ms later.
                if (cameraStartIndex.element == fragment.imageViews.size) onComplete.invoke(urisHolder)
                else Handler(Looper.getMainLooper()).postDelayed(
                    TaskRunnable(fragment, urisHolder, cameraStartIndex, onComplete, 2), 200L)
            }
            2 -> {
                val uri = o as Uri?
                val resultCallback = extra as FilterResultCallback
                val fragment = owner as CollageFilterFragment
                // When the filtered URI is null, the fallback runnable is posted instead and
                // filteredUri keeps its old value.
                if (uri != null) {
                    fragment.filteredUri = uri
                    val activity = fragment.activity
                    // If the fragment is detached its activity is null, so the URI is stored but
                    // no UI update runs.
                    if (activity != null) {
                        val matrix = argument as ColorMatrix
                        val filter = subject as ImageFilter
                        // Mode 2 reads the filter from subject and the matrix from argument; mode
                        // 6 below uses the opposite order.
                        activity.runOnUiThread(TaskRunnable(fragment, filter, matrix, resultCallback, 3))
                    }
                } else {
                    fragment.activity?.runOnUiThread(ActionRunnable(fragment, resultCallback, 9))
                }
            }
            3 -> {
                val status = o as Int
                val downloader = owner as NetworkPrintDownloader
                // Status 0 continues with the image download; any other status reports an error
                // unless the downloader was cancelled.
                if (status == 0) {
                    val response = subject as NetworkFenneRioResponse
                    val reactionCount = response.downloadData?.reactionDetailArray?.size
                    // The reaction count passed on is the size of the response's reaction detail
                    // array, converted to text.
                    downloader.startDownload(NetworkPrintDownloader.imageUrlOf(response), argument as String, extra as String, reactionCount.toString())
                } else if (!downloader.isCancelled) {
                    downloader.onError(status)
                }
            }
            4 -> {
                val path = o as String
                val downloader = owner as NetworkPrintDownloader
                // A cancelled downloader drops the result without invoking resultCallback.
                if (!downloader.isCancelled) {
                    val reactionUrl = subject as Ref.ObjectRef<String?>
                    val url: CharSequence? = reactionUrl.element
                    val resultCallback = argument as DownloadResultCallback
                    val response = extra as NetworkFenneRioResponse
                    // With a reaction URL the reaction image is fetched next under a file name
                    // built from the print id; its mode-5 callback carries the main image path in
                    // argument.
                    if (url != null && !url.isBlank()) {
                        val fileName = com.google.android.gms.internal.mlkit_vision_text_common.a_2.k(
                            StringBuilder("nw_print_reaction_"), downloader.printId, ".jpg")
                        NetworkPrintDownloader.downloadFile(downloader, reactionUrl.element, fileName, 50,
                            CollageCallback(downloader, resultCallback, path, response, 5))
                    } else {
                        // Without a reaction URL the result is delivered at once with null as the
                        // reaction path.
                        resultCallback.invoke(path, null, response)
                    }
                }
            }
            5 -> {
                val path = o as String
                if (!(owner as NetworkPrintDownloader).isCancelled) {
                    val resultCallback = subject as DownloadResultCallback
                    val response = extra as NetworkFenneRioResponse
                    // Delivers the main image path, then the reaction path just downloaded, then
                    // the response.
                    resultCallback.invoke(argument as String, path, response)
                }
            }
            6 -> {
                val uri = o as Uri?
                val resultCallback = extra as FilterResultCallback
                val fragment = owner as PreviewFilterFragment
                if (uri != null) {
                    fragment.filteredUri = uri
                    val activity = fragment.activity
                    if (activity != null) {
                        val matrix = subject as ColorMatrix
                        val filter = argument as ImageFilter
                        activity.runOnUiThread(TaskRunnable(fragment, matrix, filter, resultCallback, 7))
                    }
                } else {
                    fragment.activity?.runOnUiThread(CallbackRunnable(fragment, resultCallback, 8))
                }
            }
            else -> {
                val path = o as String
                val activity = owner as ArDataDownloaderActivity
                // Progress is set to 95 before the cancel check, so it advances even for a
                // cancelled download.
                ArDataDownloaderActivity.updateProgress(activity, 95)
                if (!activity.isCancelled) {
                    val resultCallback = subject as DownloadResultCallback
                    val model = extra as DownloadRalneLioDataModel
                    resultCallback.invoke(argument as String, path, model)
                }
            }
        }
    }
}
