/*
 * Saves a sent message and its images to the local inbox after a network print URL response, then
 * posts a DispatchRunnable. Kind 0 only re-posts itself as kind 1 through runOnUiThread, so the
 * save runs on the UI thread. Kind 1 hides the loading view and copies the original, edited and
 * every sticker image to files with random UUID names. It inserts one InboxEntity and one
 * InboxImageEntity per sticker, linked by the returned row id. It then schedules the response data
 * for dispatch with kind 12 after 500 ms and records the layout position and photo count on the
 * activity.
 */
package app.imageeditor.ui

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.elsadex.instaxsquarelink.api.responsemodel.GetUpdateNetworkPrintUrlResponse
import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import app.db.entity.InboxEntity
import app.db.entity.InboxImageEntity
import app.ar.config.WeldevikRepository
import app.bridge.DispatchRunnable
import app.jalnetec.util.WeldevikUtils
import app.jalnetec.state.DialogUtils
import app.jalnetec.ui.UiUtils
import app.settings.AppHelper
import app.util.RegionResolver
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.UUID

class SavePrintRunnable(
    private val activity: ImageEditorActivity,
    private val originalUri: String,
    private val editedUri: String,
    private val stickers: ArrayList<out Pair<*, *>>,
    private val position: Int,
    private val name: String,
    private val response: GetUpdateNetworkPrintUrlResponse,
    private val type: Int
) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                // Same arguments with kind 1; any kind other than 0 takes the save path.
                activity.runOnUiThread(SavePrintRunnable(activity, originalUri, editedUri, stickers, position, name, response, 1))
            }
            else -> {
                (activity.binding.contentFrame as FrameLayout).alpha = 1f
                // The one-element array just yields the loading view, which is hidden after the
                // content frame is set back to full opacity.
                arrayOf(activity.binding.loadingView)[0].visibility = View.INVISIBLE
                
                val messageId = ImageEditorActivity.messageId.toString()
                // Builds the tag from the 1-based position, for example position 0 parses "T1".
                val recipientId = UiUtils.parseTagIndex("T${position + 1}")
                // Random UUID names give every copied file a distinct path, so repeated saves do
                // not overwrite earlier copies.
                val path = "${UUID.randomUUID()}.png"
                val destination = DialogUtils.copyToFile(activity, Uri.parse(originalUri), path)
                val path2 = "${UUID.randomUUID()}.png"
                val destination2 = DialogUtils.copyToFile(activity, Uri.parse(editedUri), path2)

                val date = Date()
                // End of the current day
                val calendar = Calendar.getInstance()
                calendar.time = Date()
                calendar.set(Calendar.HOUR_OF_DAY, 23)
                calendar.set(Calendar.MINUTE, 59)
                calendar.set(Calendar.SECOND, 59)
                calendar.set(Calendar.MILLISECOND, 999)
                // Expiry is the end of today plus thirty days, passed through the ISO string form.
                // A save at 10:00 therefore expires near 23:59:59 thirty days later, to the
                // precision of that format.
                val expiration = WeldevikUtils.parseIsoDate(WeldevikUtils.plusThirtyDays(WeldevikUtils.formatIsoDate(calendar.time)))
                val timeDownload = WeldevikUtils.formatIsoDate(Date())
                // True when the parsed tag index equals the sticker count.
                val lastRecipient = recipientId == stickers.size
                val regionType = RegionResolver.resolve(AppHelper.getAppRegion().getCode())
                
                // A sent message (messageType 0) with its original and edited image.
                val entity = InboxEntity(
                    uid = null,
                    serverUid = messageId,
                    imagePath = destination.path,
                    reactionOverlayPath = destination2.path,
                    createdDate = date,
                    expiryDate = expiration,
                    lastUpdatedDate = timeDownload,
                    messageType = 0,
                    layoutId = position,
                    isAllLayoutImagesLoaded = lastRecipient,
                    dataServerType = regionType
                )
                activity.recipientInfo = entity
                
                // The returned row id links each sticker row to this message and is narrowed to
                // Int for inboxId.
                val dbId = WeldevikRepository.instance.insertInboxMessage(entity)
                
                stickers.forEachIndexed { _, sticker ->
                    val path3 = "${UUID.randomUUID()}.png"
                    // Each pair's first element must be a Uri. Otherwise the cast throws partway
                    // through the loop, after the inbox row is already inserted.
                    val destination3 = DialogUtils.copyToFile(activity, sticker.first as Uri, path3)
                    val repository = WeldevikRepository.instance
                    val image = InboxImageEntity(inboxId = dbId.toInt(), collageImagePath = destination3.path)
                    repository.weldevikDataBase.inboxImageDao().insert(image)
                }
                
                // The dispatch runs 500 ms later on the main looper, so layoutIndex and
                // photoCount, which are set synchronously below, are already in place when it
                // runs.
                Handler(Looper.getMainLooper()).postDelayed(
                    DispatchRunnable(activity, response.data.toString(), 12),
                    500
                )
                activity.layoutIndex = position
                activity.photoCount = stickers.size
            }
        }
    }
}
