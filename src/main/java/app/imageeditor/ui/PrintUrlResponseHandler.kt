/*
 * Handles the reply to a print-URL update request. A status of 0 schedules a SavePrintRunnable on
 * the main looper 200 ms later, carrying the pages, copy count, job id and response. Any other
 * status runs a DispatchRunnable of kind 11 on the activity's UI thread.
 */
package app.imageeditor.ui

import android.net.Uri
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import app.bridge.DispatchRunnable

import com.elsadex.instaxsquarelink.api.responsemodel.GetUpdateNetworkPrintUrlResponse
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity

class PrintUrlResponseHandler(
    val activity: ImageEditorActivity,
    val printUrl: String,
    val fileName: String,
    val pages: ArrayList<Pair<Uri, Int>>,
    val copies: Int,
    val jobId: String
) : Function1<GetUpdateNetworkPrintUrlResponse, Unit> {
    override fun invoke(response: GetUpdateNetworkPrintUrlResponse) {
        if (response.status == 0) {
            val handler = Handler(Looper.getMainLooper())
            val runnable = SavePrintRunnable(
                activity,
                printUrl,
                fileName,
                pages,
                copies,
                jobId,
                response,
                0
            )

            // The runnable is posted to a Handler on the main looper, so it runs on the UI thread
            // after the delay.
            handler.postDelayed(runnable, 200)
        } else {
            activity.runOnUiThread(
                DispatchRunnable(
                    activity,
                    response,
                    11
                )
            )
        }

    }
}
