/*
 * Handles a refresh of one inbox message on the preview screen. On success it reloads the message
 * by messageId into the activity, records a reaction state for it and redraws; on failure or an
 * error code it only redraws, after showing a dialog in the failure case. Every path ends in
 * bindPreview, so the preview is drawn whatever the outcome.
 */
package app.inbox2

import app.anniversary.listeners.DialogCallback
import app.jalnetec.display.ReactionState
import app.jalnetec.state.DialogUtils
import app.printer2.PushTokenRegistrar
import app.settings.AppHelper
import com.elsadex.instaxsquarelink.R
import com.elsadex.networkprint.ui.inbox.InboxPreviewActivity
import fennerio.ActivityRunnable

class InboxPreviewRefreshCallback(private val activity: InboxPreviewActivity,
                                  private val messageId: String,
                                  private val reactionState: Int) : ActivityRunnable {

    override fun onSuccess(reactionCount: Int, messageType: String, fontColor: String, backgroundColor: String) {
        val inboxEntity = AppHelper.getPoolInstance().getInboxMessageByUId(messageId).apply {
            activity.inboxEntity = this
        }
        val inboxId = reactionState
        // Type 0 stores IS_REACTED when reactionCount is above 0, else NO_REACTION; type 1 stores
        // REACTION_RETURNED or NO_REACTION_RETURNED the same way and also fetches the push token.
        // A null entity or any other type records nothing. For example, type 1 with reactionCount
        // 3 stores the value of REACTION_RETURNED.
        if (inboxEntity?.messageType == 0) {
            val state = if (reactionCount > 0) ReactionState.IS_REACTED else
                ReactionState.NO_REACTION
            AppHelper.getPoolInstance().updateAnniversaryFields(inboxIdValue = inboxId,
                    isReportedValue = state.value)
        } else {
            if (activity.inboxEntity?.messageType != null && activity.inboxEntity?.messageType == 1) {
                val state = if (reactionCount > 0) ReactionState.REACTION_RETURNED else
                    ReactionState.NO_REACTION_RETURNED
                AppHelper.getPoolInstance().updateAnniversaryFields(inboxIdValue = inboxId,
                        isReportedValue = state.value)
                PushTokenRegistrar.fetchPushToken(ViewInflater(activity),
                        DialogCallback(this, 4))
            }
        }
        InboxPreviewActivity.bindPreview(activity)
    }

    override fun onFailure() {
        with(activity) {
            val errorMessage = getString(R.string.inbox_fail)
            val alertTitle = getString(R.string.app_title)
            DialogUtils.showMessageDialog(this, "", errorMessage, alertTitle)
            InboxPreviewActivity.bindPreview(this)
        }
    }

    override fun onErrorCode(errorCode: Int) {
        InboxPreviewActivity.bindPreview(activity)
    }
}
