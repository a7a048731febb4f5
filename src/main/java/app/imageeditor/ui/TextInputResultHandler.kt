/*
 * Handles the result of the upload step. A non-zero status resets the content frame offset, marks
 * the print as failed and shows an error: code 1223 for status 1, and the status itself otherwise.
 * A zero status builds a PrintShareInfo from the response and printer details, then passes it to
 * shareHandler.
 */
package app.imageeditor.ui

import android.widget.FrameLayout
import app.jalnetec.state.UidCreationResponse
import app.model.PrintShareInfo
import app.bluetooth.WeldevikCommandSender
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity

class TextInputResultHandler(
    private val activity: ImageEditorActivity,
    private val shareHandler: ShareLinkOrQrHandler,
    private val response: UidCreationResponse
) : Function3<Int, String?, String?, Unit> {

    override fun invoke(status: Int, uid: String?, shortLinkUrl: String?) {
        if (status != 0) {

            (activity.binding.contentFrame as FrameLayout).translationY = 0f
            activity.onPrintFailed()
            if (status == 1) {
                val string = activity.getString(R.string.UploadHost_PhotoNotUploaded_Msg)
                activity.showErrorWithCode(1223, string)
            } else {
                activity.showErrorWithCode(status, activity.getString(R.string.image_processing_error_msg))
            }
            return
        }

        // Status 0 is the only path that reaches here.
        val shareInfo = PrintShareInfo()
        shareInfo.uid = response.uid
        shareInfo.label = response.deviceId

        shareInfo.printerName = WeldevikCommandSender.instance.deviceInfo?.fwRevision

        shareInfo.printerColor =
            androidx.fragment.app.Y_2.s(android.support.v4.media.a_2.q().printerColor)

        // The share URL comes from the second argument. Null becomes an empty string and is
        // rejected below.
        shareInfo.shortLinkUrl = uid ?: ""
        shareInfo.colorArgb = activity.getColor(2131100483)
        if (!shareInfo.shortLinkUrl.isBlank()) {

            shareHandler.invoke(shareInfo)
        } else {
            // A blank URL is handled as a failure with code 1215, even though the status was 0.
            activity.onPrintFailed()
            activity.showErrorWithCode(1215, activity.getString(R.string.image_processing_error_msg))
        }

    }
}
