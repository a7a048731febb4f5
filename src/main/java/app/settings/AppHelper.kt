package app.settings

import analytics.WeldevikAnalytics
import analytics.tracking.AnalyticsTracker
import android.app.Activity
import android.app.Dialog
import android.net.Uri
import api.ApiClient
import app.ar.QrPosition
import app.bluetooth.WeldevikCommandSender
import app.collage.CallbackHandler
import app.core.UploadStream
import app.crop.DispatchAction
import app.db.entity.ARBubbleInfoEntity
import app.db.entity.ARDoodleInfoEntity
import app.db.entity.ARSketchIconInfoEntity
import app.db.entity.ARTextInfoEntity
import app.db.entity.Ar3DInfoEntity
import app.db.entity.ArBgFilterInfo
import app.db.entity.RalneLioEntity
import app.dispatch.RalneLioInsertion
import app.jalnetec.display.PrintContentType
import app.jalnetec.state.UidCreationResponse
import app.model.PrintShareInfo
import app.printer2.Defaults
import com.elsadex.instaxsquarelink.api.apimodels.BgFilterInfoModel
import com.elsadex.instaxsquarelink.api.apimodels.BubbleInfoModel
import com.elsadex.instaxsquarelink.api.apimodels.DoodleInfoModel
import com.elsadex.instaxsquarelink.api.apimodels.SketchInfoModel
import com.elsadex.instaxsquarelink.api.apimodels.TextInfoModel
import com.elsadex.instaxsquarelink.api.apimodels.ThreeDInfoModel
import com.elsadex.instaxsquarelink.api.requestmodel.GetBrataLixURLsRequestModel
import com.elsadex.instaxsquarelink.api.requestmodel.UpdateBrataLixRequestModel
import com.elsadex.instaxsquarelink.model.RalneLioDataModel
import fennerio.ImageUploadRepository
import fennerio.TaggedResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.ar.config.WeldevikRepository
import app.bluetooth.PrinterStatus
import app.db.entity.ImageHistoryEntity
import app.db.entity.PrintHistoryModel
import app.jalnetec.display.RalneLioStatus
import app.jalnetec.display.Region
import app.prefs.PreferenceStore
import app.weldevik.WeldevikError
import com.elsadex.instaxsquarelink.model.PrintedImageData
import com.elsadex.instaxsquarelink.ui.ralnelio.ArEditScreenActivity
import core.AppContext
import io.reactivex.exceptions.Exceptions
import io.reactivex.plugins.RxJavaPlugins
import logging.AnalyticsLogger
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * App-wide helpers: the database repository, analytics, dates, print history and a few
 * screen starts.
 */
object AppHelper {

    @JvmStatic
    fun getPoolInstance(): WeldevikRepository = WeldevikRepository.getInstance()

    @get:JvmName("poolInstanceValue")
    val poolInstance: WeldevikRepository
        get() = WeldevikRepository.getInstance()

    @JvmStatic
    fun getInstance(): WeldevikRepository = WeldevikRepository.getInstance()

    @JvmStatic
    fun getLoaderInstance(): WeldevikAnalytics = WeldevikAnalytics.instance

    @JvmStatic
    fun getWeldevikAnalytics(): WeldevikAnalytics = WeldevikAnalytics.instance

    @JvmStatic
    fun getAnalyticsInstance(): WeldevikAnalytics = WeldevikAnalytics.instance

    @JvmStatic
    fun getAnalyticsLogger(): AnalyticsLogger = AnalyticsLogger.instance

    @JvmStatic
    fun getAnalytics(): AnalyticsTracker = AnalyticsTracker.instance

    @JvmStatic
    fun getSmartPhoneId(): String = PreferenceStore.instance.getSmartPhoneId() ?: UUID.randomUUID().toString()

    @JvmStatic
    fun getAppRegion(): Region = PreferenceStore.instance.getAppRegion()

    @JvmStatic
    fun generateUniqueId(): String = UUID.randomUUID().toString()

    @JvmStatic
    fun getErrorMessage(context: Context, status: PrinterStatus, error: WeldevikError?): String =
        AppContext.errorMessage(context, status, error)

    // ---- Dates ----

    /** [date] in the user's date order (settings), e.g. 2024/05/31 or 31/05/2024. */
    @JvmStatic
    fun formatDate(date: Date): String {
        val pattern = when (PreferenceStore.instance.datePreference.ordinal) {
            0 -> "MM/dd/yyyy"
            1 -> "yyyy/MM/dd"
            else -> "dd/MM/yyyy"
        }
        return SimpleDateFormat(pattern, Locale.getDefault()).format(date)
    }

    /** A UTC date text (yyyy-MM-dd'T'HH:mm:ss.SSS) shown in local time with [pattern]; "" if unreadable. */
    @JvmStatic
    fun formatUtcDate(utcDate: String?, pattern: String): String {
        if (utcDate == null) return ""
        val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault())
        parser.timeZone = TimeZone.getTimeZone("UTC")
        val date = try {
            parser.parse(utcDate)
        } catch (e: Exception) {
            null
        } ?: return ""
        val out: DateFormat = SimpleDateFormat(pattern, Locale.getDefault())
        return out.format(date)
    }

    // ---- Rx error handling ----

    @JvmStatic
    fun rethrowIfFatal(error: Throwable) = Exceptions.throwIfFatal(error)

    @JvmStatic
    fun reportUndeliverableError(error: Throwable) = RxJavaPlugins.onError(error)

    // ---- Print history and AR ----

    /**
     * Stores the printed image as a print history row (image type 1 for an AR print, else 0)
     * and hands the saved row to [onSaved].
     */
    @JvmStatic
    fun savePrintHistory(activity: Activity, data: PrintedImageData, status: RalneLioStatus, model: Any?, onSaved: Function1<*, *>) {
        val entity = ImageHistoryEntity(
            0,
            data.printImagePath,
            data.imagePathWithoutQRCode,
            Date(),
            PreferenceStore.instance.getAppRegion().value,
            if (status == RalneLioStatus.AR_PRINT) 1 else 0,
        )
        entity.uid = getPoolInstance().insertImageHistory(entity).toInt()
        @Suppress("UNCHECKED_CAST")
        (onSaved as Function1<Any?, Any?>).invoke(PrintHistoryModel(entity, null))
    }

    /**
     * Uploads the images of the AR print of print history row [historyUid] when a network is up:
     * the server names where they go (for the print's uid), CallbackHandler 6 sends the printed
     * photo and then the image of the content, and the upload's progress dialog closes when both
     * are there (DispatchAction 2). [onDone] learns whether the upload started. [morePrints] (more
     * copies of the print follow) and [retry] don't change the upload.
     */
    @JvmStatic
    fun uploadArDataIfConnected(historyUid: Int, onDone: Function1<*, *>, context: Context, morePrints: Boolean, retry: Boolean) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = cm.getNetworkCapabilities(cm.activeNetwork)
        val online = caps != null && (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
        val stream = if (online && getPoolInstance().hasArData(historyUid)) UploadStream(TaggedResult(context, historyUid)) else null
        val print = stream?.buffer as PrintHistoryModel?
        val rows = print?.ralneLioEntitiesModel
        val ar = rows?.ralneLioEntity
        if (stream != null && ar != null) {
            // Only bubbles, doodles and sketch icons show an image of their own.
            val content = rows.arBubbleInfoEntity?.let { it.bubbleImagePath to it.isImageUploaded }
                ?: rows.arDoodleInfoEntity?.let { it.doodleImageForJalneTec to it.isImageUploaded }
                ?: rows.arSketchIconInfoEntity?.let { it.iconImagePath to it.isImageUploaded }
                ?: (null to true)
            val history = print.imageHistoryEntity
            val images = UpdateBrataLixRequestModel(
                history.imagePathWithoutQr ?: history.imagePath, content.first, ar.isRefImageUploaded, content.second
            )
            stream.requestMessages(0)
            CoroutineScope(Dispatchers.IO + (stream.requestTask as ImageUploadRepository)).launch {
                val urls = ApiClient.getBrataLixUrls(ar.ralneLioUid, GetBrataLixURLsRequestModel(ar.printerId, ar.arModelType))
                withContext(Dispatchers.Main) {
                    val data = urls.brataLixUrlsDataModel
                    if (urls.status == 0 && data != null) CallbackHandler(images, 6, stream, DispatchAction(stream, null, 2)).invoke(data)
                    else (stream.traceCtx as Dialog).dismiss()
                }
            }
        }
        @Suppress("UNCHECKED_CAST")
        (onDone as Function1<Any?, Any?>).invoke(ar != null)
    }

    /**
     * Makes the uid of an AR print on the server before it is printed, with the type and details
     * of its content; [onCreated] gets the answer (a null uid when that failed) on the main thread.
     */
    @JvmStatic
    fun createArPrintUid(model: RalneLioDataModel, onCreated: (UidCreationResponse) -> Any?) {
        val printerId = WeldevikCommandSender.instance.deviceInfo?.modelAndSerial()
        val failed = ImageUploadRepository({ onCreated(UidCreationResponse(null, null)) })
        CoroutineScope(Dispatchers.IO + failed).launch {
            val response = ApiClient.createRalneLioUid(printerId, model.arType.value, arDetails(model))
            withContext(Dispatchers.Main) { onCreated(response) }
        }
    }

    /** The details of an AR print's content, in the fields the scanner reads back (its image's address comes from the server). */
    @JvmStatic
    fun arDetails(model: RalneLioDataModel): Any? = when (model.arType) {
        PrintContentType.MODEL_3D -> ThreeDInfoModel(model.model3dId)
        PrintContentType.BUBBLE -> BubbleInfoModel(bubbleType = model.bubbleType)
        PrintContentType.BACKGROUND_FILTER -> BgFilterInfoModel(model.bgFilterType)
        PrintContentType.DOODLE -> DoodleInfoModel(animation = model.doodleAnimationType, scaleFactor = 1f)
        PrintContentType.TEXT -> model.arTextPrintInfoModel?.let {
            TextInfoModel(
                it.text, it.fontName, it.fontSize, it.animationType, it.textColor, it.rotation, it.relativePosXPercent,
                it.relativePosYPercent, it.textRectWidthPercent, it.textRectHeightPercent, it.textAlignmentType
            )
        }
        PrintContentType.SKETCH -> SketchInfoModel("")
    }

    /**
     * Keeps the AR print of print history row [historyUid]: its RalneLio row (uid, link, printer, QR
     * code) and the row of its content type, each through its RalneLioInsertion kind.
     */
    @JvmStatic
    fun saveArPrintRows(historyUid: Int, model: RalneLioDataModel, share: PrintShareInfo) {
        val db = getPoolInstance().weldevikDataBase
        fun path(uri: String?) = uri?.let { Uri.parse(it).path }
        db.runInTransaction {
            val ar = RalneLioEntity(
                0, share.uid.orEmpty(), null, share.shortLinkUrl, "", model.arType.value, false, share.label,
                share.printerColor.orEmpty(), share.printerName, (model.qrImagePosition ?: QrPosition.NONE).ordinal,
                share.colorArgb, Defaults.serverCodeFor(AppContext.getInstance().region), historyUid
            )
            val arUid = RalneLioInsertion(db, 4).insertAndReturnId(ar).toInt()
            val image = path(model.imagePath)
            when (model.arType) {
                PrintContentType.MODEL_3D -> RalneLioInsertion(db, 0).insert(Ar3DInfoEntity(0, model.model3dId, arUid))
                PrintContentType.BACKGROUND_FILTER -> RalneLioInsertion(db, 1).insert(ArBgFilterInfo(0, model.bgFilterType, arUid))
                PrintContentType.BUBBLE -> RalneLioInsertion(db, 2).insert(ARBubbleInfoEntity(0, model.bubbleType, image, false, arUid))
                PrintContentType.DOODLE -> RalneLioInsertion(db, 3).insert(
                    ARDoodleInfoEntity(0, model.doodleAnimationType, path(model.doodleImageForPreview), image, false, 1f, arUid)
                )
                PrintContentType.SKETCH -> RalneLioInsertion(db, 5).insert(ARSketchIconInfoEntity(0, arUid, image, false))
                PrintContentType.TEXT -> model.arTextPrintInfoModel?.let {
                    RalneLioInsertion(db, 6).insert(
                        ARTextInfoEntity(
                            0, it.text, it.fontName, it.fontSize, it.textColor, it.animationType, it.relativePosXPercent,
                            it.relativePosYPercent, it.textRectWidthPercent, it.textRectHeightPercent, it.rotation, arUid,
                            path(it.imagePathForSavingInDB), it.textAlignmentType
                        )
                    )
                }
            }
        }
    }

    /** Opens the AR edit screen on the image at [path]. */
    @JvmStatic
    fun openArEditScreen(activity: Activity, path: String, model: Any?, isExtractedFromVideo: Boolean) {
        val intent = Intent(activity, ArEditScreenActivity::class.java)
        intent.putExtra("cardBitmap", path)
        intent.putExtra("isExtractedFromVideo", isExtractedFromVideo)
        if (model is java.io.Serializable) intent.putExtra("ralneLioDataModel", model)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        activity.startActivity(intent)
    }
}
