/*
 * Handles the preview screen's buttons, with each instance bound to one action code: toggling
 * between the screenshot view and the guide view, confirming deletion, opening the save-to-gallery
 * screen, or opening the image editor. The activity's isFirstLoad flag links them: the toggle
 * flips it, and both the save path and the edit path use it to choose between a fresh screenshot
 * of the activity and the stored image path. Before editing, the edit path reads a flag from the
 * inbox table to check that the message's images have finished downloading.
 */
package app.inbox2

import android.content.Intent
import android.view.View
import app.anniversary.listeners.DialogDismissCallback
import app.inbox.Task2
import app.jalnetec.state.DialogUtils
import app.settings.AppHelper
import query.SqlQuery
import app.imageeditor.ui.ImageEditorNavigator
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.print_history.PreviewSaveToGalleryActivity
import com.elsadex.networkprint.ui.inbox.InboxPreviewActivity

class InboxPreviewActionClickListener(
        private val activity: InboxPreviewActivity,
        private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        with(activity) {
            when (action) {
                0 -> {
                    // The new flag is the value of this if: true switches to the gallery icon,
                    // hides backImageView and yields false; false restores the guide icon, shows
                    // the back view and yields true.
                    isFirstLoad = if (isFirstLoad) {
                        with(binding) {
                            reactionImageView.setImageDrawable(
                                    getDrawable(R.drawable.gallery_white_square_24dp))
                        }
                        backImageView!!.visibility = View.GONE
                        false
                    } else {
                        with(binding) {
                            reactionImageView.setImageDrawable(
                                    getDrawable(R.drawable.icon_guide))
                        }
                        backImageView!!.visibility = View.VISIBLE
                        true
                    }
                }
                1 -> {
                    val clickListener = Task2(this, 3)
                    // messageType 0 picks the sent-message text; any other value, including a
                    // missing entity, picks the received-message text.
                    val msg = if (inboxEntity?.messageType == 0)
                        getString(R.string.delete_alert_message_sent)
                    else
                        getString(R.string.delete_alert_message_received)
                    val dialog = DialogUtils.showConfirmDialog(
                            context = this,
                            title = getString(R.string.delete_inbox_message),
                            message = msg,
                            posButtonText = getString(R.string.dialog_ok),
                            negButtonText = getString(R.string.dialog_cancel),
                            okClick = DialogDismissCallback(1),
                            cancelClick = Task2(clickListener, 2)
                    )
                    dialog.show()
                }
                2 -> {
                    if (isClickAllowed(1000)) {
                        // The image passed on is a new screenshot while isFirstLoad is true,
                        // otherwise the message's stored imagePath.
                        val filePath = if (isFirstLoad)
                            InboxPreviewActivity.captureScreenshot(this)
                        else
                            inboxEntity?.imagePath

                        val intent = Intent(this, PreviewSaveToGalleryActivity::class.java)
                        intent.putExtra("PreviewImagePath",
                                filePath.toString())
                        intent.putExtra("isFromNetworkPrint", true)
                        intent.putExtra("inboxEntity", inboxEntity)
                        startActivity(intent)
                    }
                }

                else -> {
                    val repository = AppHelper.getPoolInstance()
                    // The uid is bound to the query's only placeholder; a missing entity or uid
                    // binds an empty string.
                    val serverUid = inboxEntity?.serverUid ?: ""
                    val inboxDao = repository.weldevikDataBase.inboxDao()
                    // Reads whether every layout image of this message has been downloaded
                    val query = SqlQuery.acquire(1, "SELECT is_all_layout_images_loaded FROM InboxTable WHERE server_uid = ?")
                    query.bindString(1, serverUid)
                    val dataBase = inboxDao.database
                    dataBase.assertNotSuspendingTransaction()
                    val cursor = dataBase.query(query)
                    var isImageLoaded = false
                    // The cursor and the query are released in finally even if reading throws; no
                    // row, or a stored 0, leaves isImageLoaded false.
                    try {
                        if (cursor.moveToFirst() && cursor.getInt(0) != 0) {
                            isImageLoaded = true
                        }
                    } finally {
                        cursor.close()
                        query.release()
                    }
                    if (isImageLoaded) {
                        // With a null imagePath nothing happens, even when the loaded flag is set.
                        inboxEntity?.imagePath?.let {
                            val imgPath = if (isFirstLoad)
                                InboxPreviewActivity.captureScreenshot(this)
                            else
                                inboxEntity?.imagePath

                            ImageEditorNavigator.openImageEditorFromWeb(this@with,
                                    imagePath = imgPath.toString(),
                                    networkUserType = if (inboxEntity?.messageType == 1)
                                        "recipient "
                                    else
                                        "sender",
                                    networkReactionCount = inboxEntity?.reactionCount.toString(),
                                    networkServerUid = inboxEntity?.serverUid)
                        }
                    } else {
                        // Shown when the images are not yet all loaded, to tell the user the image
                        // can't be edited yet.
                        DialogUtils.showInfoDialog(this@with,
                                getString(R.string.edit_image_not_loaded_message), "", callBack = DialogDismissCallback(1)).show()
                    }
                }
            }
        }
    }
}
