package app.inbox2

import app.push.registerBaiduCoroutine
import app.push.registerFirebaseCoroutine
import com.elsadex.networkprint.ui.inbox.InboxPreviewActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Receives this phone's push token while a received message is shown and registers it with the
 * server, so that the phone is told about the message's reactions.
 */
class ViewInflater(private val activity: InboxPreviewActivity) : (String?, String?, String?) -> Unit {
    override fun invoke(fcmToken: String?, channelId: String?, userId: String?) {
        CoroutineScope(Dispatchers.IO).launch {
            if (fcmToken != null) {
                registerFirebaseCoroutine(fcmToken, fcmToken)
            } else if (channelId != null && userId != null) {
                registerBaiduCoroutine(userId, channelId, channelId)
            }
        }
    }
}
