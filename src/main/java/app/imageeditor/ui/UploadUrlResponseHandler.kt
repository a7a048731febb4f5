/*
 * Handles the upload URL response for a network print. Status 0 stores the print uid in the
 * activity's static field and pairs each returned upload entry with the image at the same
 * position. The result is posted to the UI thread as an UploadAndLaunchTask. Any other status,
 * including null, posts a DispatchRunnable with code 15 instead.
 */
package app.imageeditor.ui

import android.net.Uri
import app.bridge.DispatchRunnable
import app.prefs.PreferenceStore
import app.settings.AppHelper
import com.elsadex.instaxsquarelink.api.requestmodel.ImageDetailArray
import com.elsadex.instaxsquarelink.api.responsemodel.GetNetworkPrintUploadUrlResponse
import com.elsadex.instaxsquarelink.api.responsemodel.ImageUploadUrlAndUid
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import java.io.File

class UploadUrlResponseHandler(
    private val activity: ImageEditorActivity,
    private val imageList: ArrayList<Pair<Uri, Int>>,
    private val frameType: Int,
    private val isDualPrint: Boolean,
    private val sessionKey: String?,
    private val printUrlTitle: String,
    private val printName: String,
    private val printSessionId: String?
) : Function1<GetNetworkPrintUploadUrlResponse, Unit> {

    override fun invoke(getNetworkPrintUrlResponse: GetNetworkPrintUploadUrlResponse) {
        if (getNetworkPrintUrlResponse.status != null && getNetworkPrintUrlResponse.status == 0
        ) {
            val imageUploadUrlAndUid: List<ImageUploadUrlAndUid> =
                getNetworkPrintUrlResponse.data?.imageUploadUrlAndUid ?: ArrayList()
            ImageEditorActivity.networkPrintUid = getNetworkPrintUrlResponse.data?.uid
            val arrayList: ArrayList<ImageDetailArray> = ArrayList()
            // The loop follows the number of response entries, so imageList must hold at least
            // that many images.
            val range: IntRange = imageUploadUrlAndUid.indices
            for (position in range) {
                // Computed from the file at the URI's path. A null path becomes an empty path.
                val imageHash = android.support.v4.media.a_2.c(
                    File(
                        imageList.get(position).first.getPath() ?: ""
                    )
                )
                // Reuse the stored unique id, creating and saving one on first use
                var uniqueId = PreferenceStore.getInstance().getUniqueId()
                // The first pass that finds no stored id creates and saves one, and later passes
                // reuse it.
                if (uniqueId == null) {
                    uniqueId = AppHelper.generateUniqueId()
                    PreferenceStore.getInstance().setUniqueId(uniqueId)
                }
                arrayList.add(
                    ImageDetailArray(
                        imageHash, imageUploadUrlAndUid.get(position).imageUid, uniqueId,
                        imageList.get(position).second
                    )
                )
            }
            // Posted to the UI thread with a fresh IntRef that starts at 0.
            activity.runOnUiThread(
                UploadAndLaunchTask(
                    frameType,
                    activity, sessionKey, printUrlTitle, printName, printSessionId, arrayList,
                    imageList,
                    arrayList, imageUploadUrlAndUid, kotlin.jvm.internal.Ref.IntRef(), isDualPrint
                )
            )
        } else {
            val runnable: Runnable = DispatchRunnable(activity, getNetworkPrintUrlResponse, 15)
            activity.runOnUiThread(runnable)
        }
    }
}
