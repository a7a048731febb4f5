/*
 * Reacts to a list of reaction details by fetching a push token. It builds a PushTokenCallback
 * from the photos, draft flag, title and details, a message built from the one-based page number,
 * and a PrintUrlResponseHandler for this page. ActionCallbackDispatcher, wrapping an
 * ImageEditorDialogCallback, is the second argument.
 */
package app.imageeditor.ui

import android.net.Uri
import app.printer2.PushTokenCallback
import app.printer2.PushTokenRegistrar
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import printer.weldevik.EffectUtils
import com.elsadex.instaxsquarelink.api.requestmodel.ReactionDetailArray

class TemplateReportCallback(
    private val pageIndex: Int,
    private val activity: ImageEditorActivity,
    private val shareTitle: String?,
    private val jobId: String,
    private val sessionId: String,
    private val paperType: String,
    private val photos: ArrayList<StickerData>,
    private val pages: ArrayList<Pair<Uri, Int>>,
    private val isDraft: Boolean
) : (List<ReactionDetailArray>) -> Unit {
    override fun invoke(reactionDetails: List<ReactionDetailArray>) {
        PushTokenRegistrar.fetchPushToken(
            PushTokenCallback(photos,
                isDraft,
                shareTitle,
                reactionDetails,
                EffectUtils.buildMessageWithValue(pageIndex + 1, "T"),
                ImageEditorActivity.messageId.toString(),
                PrintUrlResponseHandler(activity, jobId, sessionId, pages, pageIndex, paperType)),
            ActionCallbackDispatcher(ImageEditorDialogCallback(activity, 0), 12)
        )
    }
}
