package app.settings

import analytics.WeldevikAnalytics
import analytics.tracking.AnalyticsTracker
import android.app.Activity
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
     * Hands the AR data of print history row [historyUid] on for upload when a network is up;
     * [onDone] learns whether it went.
     */
    @JvmStatic
    fun uploadArDataIfConnected(historyUid: Int, onDone: Function1<*, *>, context: Context, upload: Boolean, retry: Boolean) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = cm.getNetworkCapabilities(cm.activeNetwork)?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
        val sent = online && upload && getPoolInstance().hasArData(historyUid)
        @Suppress("UNCHECKED_CAST")
        (onDone as Function1<Any?, Any?>).invoke(sent)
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
