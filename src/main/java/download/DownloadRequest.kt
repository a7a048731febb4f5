package download

import app.printer2.DownloadTarget
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArDataDownloaderActivity
import fennerio.ImageUploadRepository
import fennerio.TaggedResult

/**
 * One media file of an AR print to fetch from [url] into [path] (DeferredAction kind 2). When it
 * is complete the download counts 40 progress points and [result] hands the path on; a failure
 * goes to [errors], which shows it on the download screen.
 */
class DownloadRequest(
    url: String,
    path: String,
    private val result: TaggedResult,
    errors: ImageUploadRepository
) : DownloadTarget(url, path, errors, result.extra as ArDataDownloaderActivity) {
    override fun onDownloaded(path: String) {
        val activity = result.extra as ArDataDownloaderActivity
        ArDataDownloaderActivity.updateProgress(activity, result.index + 40)
        result.dispatchTask(0, path)
    }
}
