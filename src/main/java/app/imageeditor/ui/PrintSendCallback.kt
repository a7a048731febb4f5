/*
 * Handles the result of one print-send step in a chain of bulk items, using an index shared
 * through a Ref.IntRef. On success it advances the index and either posts an UploadAndLaunchTask
 * for the next item to the UI thread, with the same arguments, or, after the last item, passes the
 * collected outputs to ImageEditorActivity.collectSpeechBubbleProperties. On failure it restores
 * the editing UI and reports the error code as a network print send failure event.
 */
package app.imageeditor.ui

import android.net.Uri
import analytics.AnalyticsEvent
import analytics.WeldevikAnalytics
import logging.AnalyticsLogger
import analytics.tracking.AnalyticsTracker
import android.os.Bundle
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import analytics.properties.EventProperties
import java.io.File
import kotlin.jvm.internal.Ref

class PrintSendCallback(
    private val sheetCount: Int,
    private val activity: ImageEditorActivity,
    private val title: String?,
    private val paperType: String,
    private val userId: String,
    private val sessionId: String?,
    private val sourceFiles: ArrayList<StickerData>,
    private val outputPaths: ArrayList<Pair<Uri, Int>>,
    private val stickers: ArrayList<StickerData>,
    private val items: List<BulkPrintItem>,
    private val index: Ref.IntRef,
    private val useOriginal: Boolean
) : (Boolean, Int) -> Unit {
    override fun invoke(isSuccess: Boolean, code: Int) {
        if (isSuccess) {
            // Continue with the next item while any remain
            val currentIndex = ++index.element
            if (currentIndex < items.size) {
                activity.runOnUiThread(UploadAndLaunchTask(sheetCount,
                    activity,
                    title,
                    paperType,
                    userId,
                    sessionId,
                    sourceFiles,
                    outputPaths,
                    stickers,
                    items,
                    index,
                    useOriginal))
            } else {
                // sourceFiles and items are not needed from here on; only stickers and outputPaths
                // go forward.
                ImageEditorActivity.collectSpeechBubbleProperties(sheetCount,
                    activity,
                    title,
                    paperType,
                    userId,
                    sessionId,
                    stickers,
                    outputPaths,
                    useOriginal)
            }
        } else {
            activity.restoreEditUi()
            val analytics = WeldevikAnalytics.instance
            val errorCode = code.toString()
            val event = AnalyticsEvent.NETWORK_PRINT_SEND_FAILURE
            // The logger only receives the event while analytics is enabled, whereas the tracker
            // below records it in every case.
            if (analytics.isEnabled) {
                val logger = AnalyticsLogger.instance
                val bundle = Bundle()
                bundle.putString("error_code", errorCode)
                logger.logEvent(event, bundle)
            }
            val tracker = AnalyticsTracker.instance
            val properties = EventProperties()
            properties.put(errorCode, "error_code")
            tracker.track(event, properties)
        }
    }
}
