package android.support.v4.media

import android.app.AlertDialog
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import analytics.tracking.AnalyticsTracker
import app.ar.config.WeldevikRepository
import app.jalnetec.display.ErrorCatalog
import app.jalnetec.state.DialogUtils
import app.jalnetec.util.WeldevikUtils
import app.prefs.PreferenceStore
import java.io.File
import java.util.UUID

/**
 * The app's preference store and small shared helpers (device info for the log, ids, temporary
 * image files, failure reports).
 */
object AppUtils {
    @JvmStatic
    fun getInstance(): PreferenceStore = PreferenceStore.instance

    /** App and device facts written at the top of each app start in the log. */
    @JvmStatic
    fun buildLogInfo(): String =
        "App: 1.6.0(56), Android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT}), " +
            "Device: ${Build.MANUFACTURER} ${Build.MODEL}, Region: ${PreferenceStore.instance.appRegion}"

    @JvmStatic
    fun reportFailure(error: ErrorCatalog, description: String) = WeldevikUtils.reportFailure(error, description)

    @JvmStatic
    fun analyticsTracker(): AnalyticsTracker = AnalyticsTracker.instance

    @JvmStatic
    fun generateUniqueId(): String = UUID.randomUUID().toString()

    @JvmStatic
    fun databaseManager(): WeldevikRepository = WeldevikRepository.getInstance()

    /** The folder for images handed between the Fontgenic screens and the editor ([name] below the cache). */
    @JvmStatic
    fun saveViewsToFragmentDirectory(context: Context, name: String): File =
        File(context.cacheDir, "fragment_images/$name").apply { mkdirs() }

    /** Writes [bitmap] as [title] into [dir]; its Uri. */
    @JvmStatic
    fun writeImage(bitmap: Bitmap, dir: File, title: String): Uri = DialogUtils.saveBitmap(bitmap, dir, title)

    @JvmStatic
    fun showConfirmDialog(
        context: Context,
        title: String?,
        message: String?,
        positiveText: String?,
        positiveAction: Any?,
        negativeAction: Any?,
        isCancelable: Boolean,
    ): AlertDialog = DialogUtils.createConfirmDialog(context, title, message, positiveText, positiveAction, negativeAction, isCancelable)
}
