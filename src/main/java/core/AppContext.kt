package core

import analytics.WeldevikAnalytics
import analytics.tracking.AnalyticsTracker
import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import app.ar.config.WeldevikRepository
import app.ar.editors.TextEditorCallbacks
import app.bluetooth.PrinterStatus
import app.prefs.PreferenceStore
import app.weldevik.WeldevikError
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.WeldevikSquareLinkApplication
import logging.AnalyticsLogger

/**
 * Entry points to the app-wide singletons (preferences, database repository, analytics), plus the
 * zoom text animation and a few shared checks.
 */
object AppContext {

    // ---- The preference store, under the names the callers use ----

    @JvmStatic
    fun getPreferenceStore(): PreferenceStore = PreferenceStore.instance

    @JvmStatic
    fun preferenceStore(): PreferenceStore = PreferenceStore.instance

    @JvmStatic
    fun preferences(): PreferenceStore = PreferenceStore.instance

    @JvmStatic
    fun getPreferences(): PreferenceStore = PreferenceStore.instance

    @JvmStatic
    fun getInstance(): PreferenceStore = PreferenceStore.instance

    @JvmStatic
    fun getSize(): PreferenceStore = PreferenceStore.instance

    @JvmStatic
    fun printSettings(): PreferenceStore = PreferenceStore.instance

    // ---- Database repository and analytics ----

    @JvmStatic
    fun getPoolInstance(): WeldevikRepository = WeldevikRepository.getInstance()

    @JvmStatic
    fun getLoaderInstance(): WeldevikAnalytics = WeldevikAnalytics.instance

    @JvmStatic
    fun firebaseLogger(): AnalyticsLogger = AnalyticsLogger.instance

    @JvmStatic
    fun eventLogger(): AnalyticsLogger = AnalyticsLogger.instance

    @JvmStatic
    fun getAnalyticsLogger(): AnalyticsLogger = AnalyticsLogger.instance

    /** The tracker, which the smartphone id identifies. */
    @JvmStatic
    fun userRegistry(): AnalyticsTracker = AnalyticsTracker.instance

    // ---- Texts ----

    /** The message of a failed printer operation, followed by its status code. */
    @JvmStatic
    fun errorMessage(context: Context, status: PrinterStatus, error: WeldevikError?): String {
        val res = when {
            status == PrinterStatus.CONNECTION_LOSE -> R.string.error_connection_lost
            status != PrinterStatus.WELDEVIK_ERROR -> R.string.error_connection_failed
            error == WeldevikError.PRINTER_BUSY || error == WeldevikError.NOW_PRINTING_ERROR -> R.string.error_printer_busy
            error == WeldevikError.LOW_POWER_ERROR -> R.string.error_low_battery
            else -> R.string.print_error_message
        }
        return context.getString(res) + "(" + status.code + ")"
    }

    /** The AR text fonts: name string and font file, in style order 1 to 12. */
    private val fontNames = intArrayOf(
        0, R.string.helvetica_regular, R.string.helvetica_light, R.string.helvetica_narrow,
        R.string.helvetica_condensed_bold, R.string.helvetica_neue_bold, R.string.helvetica_neue_medium,
        R.string.helvetica_light_oblique, R.string.helvetica_neue, R.string.helvetica_neue_light,
        R.string.helvetica_light_neue, R.string.helvetica_bold,
    )
    private val fontFiles = intArrayOf(
        R.font.ar_font_01, R.font.ar_font_02, R.font.ar_font_03, R.font.ar_font_04,
        R.font.ar_font_05, R.font.ar_font_06, R.font.ar_font_07, R.font.ar_font_08,
        R.font.ar_font_09, R.font.ar_font_10, R.font.ar_font_11, R.font.ar_font_12,
    )

    /** The string id of the font called [name] (its resource name or its text); 0 when unknown. */
    @JvmStatic
    fun fontIdForName(name: String?): Int {
        if (name == null) return 0
        val context = WeldevikSquareLinkApplication.contextRef?.get() ?: return 0
        for (id in fontNames) {
            if (id != 0 && (context.resources.getResourceEntryName(id) == name || context.getString(id) == name)) return id
        }
        return 0
    }

    /** The font file of the font called [name]; the first font for an unknown name. */
    @JvmStatic
    fun getFontResId(name: String?): Int {
        val index = fontNames.indexOf(fontIdForName(name))
        return fontFiles[if (index > 0) index else 0]
    }

    // ---- Checks ----

    @JvmStatic
    fun checkArgument(condition: Boolean) {
        require(condition)
    }

    @JvmStatic
    fun checkArgument(condition: Boolean, message: String) {
        require(condition) { message }
    }

    @JvmStatic
    fun checkState(condition: Boolean, message: String) {
        check(condition) { message }
    }

    // ---- Zoom animation of an overlay text ----

    /** The running zoom animation, so a screen can cancel it. */
    @JvmField
    var activityAnimator: Animator? = null

    /**
     * Runs [onStart], then zooms [view] in from nothing over 1.5 s, repeating while [loop] is set.
     */
    @JvmStatic
    internal fun animateZoom(onStart: () -> Any?, view: View, callback: TextEditorCallbacks?, loop: Boolean) {
        onStart()
        val animator = ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f),
        )
        animator.duration = 1500L
        if (loop) animator.repeatCount = ValueAnimator.INFINITE
        activityAnimator = animator
        animator.start()
    }

    @JvmStatic
    internal fun startTextAnimation(onStart: () -> Any?, view: View, callback: TextEditorCallbacks?, loop: Boolean) =
        animateZoom(onStart, view, callback, loop)

    @JvmStatic
    internal fun animateWithCallback(onStart: () -> Any?, view: View, callback: TextEditorCallbacks?, loop: Boolean) =
        animateZoom(onStart, view, callback, loop)

    @JvmStatic
    internal fun scheduleDeferred(onStart: () -> Any?, view: View, callback: TextEditorCallbacks?, loop: Boolean) =
        animateZoom(onStart, view, callback, loop)
}
