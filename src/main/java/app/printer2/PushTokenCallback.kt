package app.printer2

import androidx.fragment.app.Y_2
import app.bluetooth.WeldevikCommandSender
import bluetooth.service.BluetoothService
import com.elsadex.instaxsquarelink.api.requestmodel.ImageDetailArray
import com.elsadex.instaxsquarelink.api.requestmodel.ReactionDetailArray
import com.elsadex.instaxsquarelink.api.requestmodel.UpdateNetworkPrintRequestModel
import app.imageeditor.ui.PrintUrlResponseHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Receives the push token ([PushTokenRegistrar.fetchPushToken]: an FCM token, or the Baidu channel
 * and user ids) and publishes network print [printUid] with it, so that the server can notify
 * this phone of reactions. The response goes to [callback].
 */
class PushTokenCallback(
    private val imageDetails: List<ImageDetailArray>,
    private val isBorderVisible: Boolean,
    private val password: String?,
    private val reactionDetails: List<ReactionDetailArray>,
    private val templateName: String,
    private val printUid: String,
    private val callback: PrintUrlResponseHandler
) : (String?, String?, String?) -> Unit {

    override fun invoke(fcmToken: String?, channelId: String?, userId: String?) {
        val printer = WeldevikCommandSender.instance.deviceInfo
        val request = UpdateNetworkPrintRequestModel(
            "1.6.0", userId, Y_2.s(BluetoothService.instance.printerColor), printer?.modelAndSerial(), channelId,
            printer?.fwRevision, imageDetails, fcmToken, if (fcmToken != null) "android" else "baidu",
            isBorderVisible, password, reactionDetails, templateName
        )
        CoroutineScope(Dispatchers.Main).launch { updateNetworkPrintUrl(printUid, request, callback) }
    }
}
