package app.selvatia

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import api.ApiClient
import app.jalnetec.display.PrintContentType
import com.elsadex.instaxsquarelink.api.apimodels.BgFilterInfoModel
import com.elsadex.instaxsquarelink.api.apimodels.BubbleInfoModel
import com.elsadex.instaxsquarelink.api.apimodels.DoodleInfoModel
import com.elsadex.instaxsquarelink.api.apimodels.SketchInfoModel
import com.elsadex.instaxsquarelink.api.apimodels.TextInfoModel
import com.elsadex.instaxsquarelink.api.apimodels.ThreeDInfoModel
import com.elsadex.instaxsquarelink.api.apimodels.toARModel
import com.elsadex.instaxsquarelink.api.responsemodel.DownloadRalneLioDataModel
import com.elsadex.instaxsquarelink.model.JalneTecDataModel
import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArDataDownloaderActivity
import fennerio.DispatchCallback
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Coroutine body of the AR data download: reads the AR print of the screen's uid from the AR data
 * API, turns it into the scanner's JalneTecDataModel and fetches its files (the printed photo, then
 * the image of the AR content, if any) into the print's folder. The finished model goes to
 * [onDataReceived]; errors are shown by the screen (1002 without a connection).
 */
class ArDataDownloadCoroutine(
    private val activity: ArDataDownloaderActivity,
    private val onDataReceived: DispatchCallback,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (connectivity.activeNetwork == null) {
            activity.showError(1002)
            return
        }
        val response = ApiClient.downloadRalneLioData(activity.dataServer, activity.uid)
        ArDataDownloaderActivity.updateProgress(activity, 10)
        val data = response.ralneLioDataModel
        if (response.status != 0 || data == null) {
            activity.showError(response.status)
            return
        }
        val model = JalneTecDataModel()
        model.displayType = PrintContentType.values().getOrNull(data.arType) ?: run {
            onDataReceived.invoke(null, null, null)
            return
        }
        val contentUrl = readDetails(data, model)
        ArDataDownloaderActivity.downloadArData(activity, data.refImageUrl, fileName(data.refImageUrl), 10) { refPath ->
            model.sourceImage = refPath
            if (contentUrl == null) {
                onDataReceived.invoke(model, null, null)
            } else {
                ArDataDownloaderActivity.downloadArData(activity, contentUrl, fileName(contentUrl), 50) { path ->
                    when (model.displayType) {
                        PrintContentType.DOODLE -> model.doodleBitmap = path
                        PrintContentType.SKETCH -> model.sketchImagePath = path
                        else -> model.bubbleBitmap = path
                    }
                    onDataReceived.invoke(model, null, null)
                }
            }
        }
    }

    /**
     * Copies the settings of the AR content into [model]. The details are an object of the type's
     * fields, or the address of the content's image; answers the image to fetch, if any.
     */
    private fun readDetails(data: DownloadRalneLioDataModel, model: JalneTecDataModel): String? {
        val details = data.arDetails ?: return null
        if (details is String) {
            return if (model.displayType in IMAGE_TYPES) details else null
        }
        return when (model.displayType) {
            PrintContentType.MODEL_3D -> {
                model.threeDimenModelSelected = details.toARModel<ThreeDInfoModel>().model3dId
                null
            }
            PrintContentType.BUBBLE -> {
                val bubble = details.toARModel<BubbleInfoModel>()
                model.selectedAnimation = bubble.bubbleType
                bubble.bubbleImageUrl
            }
            PrintContentType.BACKGROUND_FILTER -> {
                model.filterType = details.toARModel<BgFilterInfoModel>().filterType
                null
            }
            PrintContentType.DOODLE -> {
                val doodle = details.toARModel<DoodleInfoModel>()
                model.selectedAnimation = doodle.animation
                doodle.doodleImageUrl
            }
            PrintContentType.TEXT -> {
                val text = details.toARModel<TextInfoModel>()
                model.textContent = text.textContent
                model.textFont = text.fontName
                model.textSize = text.fontSize
                model.animationType = text.animation
                model.textColor = text.textColor
                model.rotationAngle = text.rotation
                model.shiftInXAxis = text.textXAxis
                model.shiftInYAxis = text.textYAxis
                model.textWidth = text.textWidth
                model.textHeight = text.textHeight
                model.textAlignmentType = text.alignmentType
                null
            }
            PrintContentType.SKETCH -> details.toARModel<SketchInfoModel>().mideNiaIconUrl
        }
    }

    /** The file name a media file gets in the print's folder: the last segment of its address. */
    private fun fileName(url: String?): String = url?.let { Uri.parse(it).lastPathSegment } ?: ""

    private companion object {
        val IMAGE_TYPES = setOf(PrintContentType.BUBBLE, PrintContentType.DOODLE, PrintContentType.SKETCH)
    }
}
