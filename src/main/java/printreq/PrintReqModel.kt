package printreq

import app.settings.AppHelper

/** The network prints this phone knows, i.e. the messages of its inbox, seen from push notifications. */
class PrintReqModel private constructor() {

    /** True for the server uid of a message in the inbox. */
    fun containsRequest(uid: String?): Boolean =
        uid != null && AppHelper.getPoolInstance().getInboxMessageByServerUid(uid) != null

    /** The id the notification about message [uid] is shown under. */
    fun getCounterForNotification(uid: String): Int = AppHelper.getPoolInstance().getInboxNotificationId(uid)

    /** Marks message [uid] as having (or no longer having) an unseen notification. */
    fun updateRequestState(uid: String, notified: Boolean) = AppHelper.getPoolInstance().setInboxFlag(uid, notified)

    companion object {
        @JvmField
        val instance = PrintReqModel()
    }
}
