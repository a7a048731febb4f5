/*
 * Runs one of four UI actions when invoked as a function, choosing the action by itemClick and
 * casting holder to the type that action needs. Case 0 builds an image picker configuration from
 * string resources and starts collage image selection. Case 1 opens the image and video picker for
 * a result, and case 2 delegates to another listing instance. Any other value deletes the
 * previewed inbox message: the work runs in an IO coroutine and reports back through a
 * ProgressDialogCallback, and messageType decides which coroutine and callback mode are used.
 */
package app.inbox

import analytics.WeldevikAnalytics as AnalyticsTracker
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.widget.TextView
import com.elsadex.instaxsquarelink.ui.imagepicker.ImageAndVideoSelectionActivity
import com.elsadex.networkprint.R
import com.elsadex.networkprint.ui.inbox.InboxActivity
import com.elsadex.networkprint.ui.inbox.InboxPreviewActivity
import app.jalnetec.display.PrintMode
import imagepicker.ui.DialogStyle
import imagepicker.ui.ImagePickerConfiguration
import app.imaging.CameraImageHelper
import app.inbox2.DialogOpener
import app.inbox2.ProgressDialogCallback
import app.inbox2.ServerFetchCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.preview.PrintTypeInfo
import app.printer2.Defaults
import app.printer2.DelayedAction
import app.push.QueryNotificationCoroutine
import app.settings.AppHelper
import java.util.UUID

/**
 * itemClick decides what holder must be: AnniversaryViewHolder for 0, InboxActivity for 1,
 * HomeFeatureListingGridView for 2 and InboxPreviewActivity for any other value.
 */
class HomeFeatureListingGridView(
    val holder: Any,
    val itemClick: Int
) : () -> Unit {

    override fun invoke() {
        val holder = holder
        when (itemClick) {

            0 -> {

                // Every label is read through the binding root's context, so the texts follow that
                // context's resources; title and mediaLabel both use the OK button text.
                val configuration = ImagePickerConfiguration()
                val holder1 = holder as AnniversaryViewHolder
                configuration.momentsLabel =
                    holder1.binding.getRoot().getContext().getString(R.string.label_moments)
                configuration.albumsLabel =
                    holder1.binding.getRoot().getContext().getString(R.string.label_albums)
                configuration.cancelText =
                    holder1.binding.getRoot().getContext().getString(R.string.cancel)
                configuration.mediaType = 1
                configuration.theme = DialogStyle.BASIC2
                configuration.flagEnabled = false
                configuration.title =
                    holder1.binding.getRoot().getContext().getString(R.string.ok_button_text)
                configuration.mediaLabel =
                    holder1.binding.getRoot().getContext().getString(R.string.ok_button_text)
                configuration.editImageFileName = "imgtoedit_square.jpg"
                // PrintTypeInfo ties this selection to the collage print mode under the key
                // collagePrint.
                CameraImageHelper.startImageSelection(
                    holder1.binding.getRoot().getContext(),
                    configuration,
                    PrintTypeInfo(
                        PrintMode.COLLAGE,
                        "collagePrint"
                    )
                )
            }

            1 -> {
                val inboxActivity: InboxActivity = holder as InboxActivity

                // A new random UUID is made on each invoke, so each picker configuration gets its
                // own identifier.
                val strUUID: String = UUID.randomUUID().toString()

                val printConfiguration: ImagePickerConfiguration = CameraImageHelper.createPrintConfig(
                    inboxActivity,
                    strUUID, 1
                )
                val bundle = Bundle()
                bundle.putSerializable("configuration", printConfiguration)
                val intent = Intent(inboxActivity, ImageAndVideoSelectionActivity::class.java)
                intent.putExtras(bundle)
                intent.putExtra("paramIsForResult", true)
                // The picked media comes back to InboxActivity under request code 1001, marked by
                // paramIsForResult.
                inboxActivity.startActivityForResult(intent, 1001)
            }

            2 -> {
                (holder as HomeFeatureListingGridView).invoke()
            }

            else -> {
                val inboxPreviewActivity = holder as InboxPreviewActivity
                val stringMessage = inboxPreviewActivity.getString(R.string.deleting_msg)
                val dialog = Dialog(inboxPreviewActivity, R.style.Theme_App_Dialog)
                dialog.setContentView(R.layout.dialog_progress)
                val textView: TextView = dialog.findViewById(R.id.spin_text)
                textView.text = stringMessage
                // The user cannot dismiss the dialog; it is handed to the coroutine callbacks
                // instead.
                dialog.setCancelable(false)
                val inboxEntity = inboxPreviewActivity.inboxEntity
                // A null entity or any messageType other than 0 takes this path; with a null
                // entity, toString on the null UID yields the text "null".
                if (inboxEntity == null || inboxEntity.messageType != 0) {
                    val deleteUid = (inboxPreviewActivity.inboxEntity?.serverUid).toString()
                    val progressDialogCallback = ProgressDialogCallback(inboxPreviewActivity, dialog, 1)
                    // This path gives the callback mode 1 and shows the dialog only after the
                    // coroutine has been launched.
                    CoroutineScope(Dispatchers.IO + DelayedAction(CoroutineExceptionHandler.Key, 6)).launch(
                        block = QueryNotificationCoroutine(deleteUid, progressDialogCallback)
                    )
                    dialog.show()

                } else {
                    val connectivityManager =
                        inboxPreviewActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    // without a network only the dialog is shown; the delete is still logged below
                    var isNetworkAvailable = true
                    // From API 29 (Q) on, the active network's capabilities are checked; older
                    // versions fall back to NetworkInfo.isConnected.
                    if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
                        val networkCapabilities =
                            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                        // Missing capabilities, or none of transport types 0, 1 and 3, counts as
                        // offline.
                        if (networkCapabilities == null || !networkCapabilities.hasTransport(0) && !networkCapabilities.hasTransport(
                                1
                            ) && !networkCapabilities.hasTransport(3)
                        ) {
                            inboxPreviewActivity.showNoNetworkDialog()
                            isNetworkAvailable = false
                        }
                    } else {
                        val activeNetworkInfo = connectivityManager.activeNetworkInfo
                        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) {
                            inboxPreviewActivity.showNoNetworkDialog()
                            isNetworkAvailable = false
                        }
                    }

                    if (isNetworkAvailable) {
                        dialog.show()
                        val progressDialogCallback = ProgressDialogCallback(inboxPreviewActivity, dialog, 0)
                        val entity = inboxPreviewActivity.inboxEntity
                        // Without an entity, the server type falls back to Defaults.serverType.
                        val serverType = if (entity != null) entity.dataServerType else Defaults.serverType
                        // Here DialogOpener is the context element added to the scope, where the
                        // other path adds DelayedAction.
                        CoroutineScope(Dispatchers.IO + DialogOpener(dialog, inboxPreviewActivity)).launch(
                            block = ServerFetchCoroutine(inboxPreviewActivity, serverType, progressDialogCallback, dialog)
                        )
                    }
                    val deletedEntity = inboxPreviewActivity.inboxEntity
                    val deleteUid: String? = if (deletedEntity != null) deletedEntity.serverUid else null
                    val instance: AnalyticsTracker = AppHelper.getAnalyticsInstance()
                    // messageType 0 is logged as "sender"; any other type, or a null entity, is
                    // logged as "recipient " with its trailing space.
                    val networkPrint: String? = if (deletedEntity?.messageType == 0) "sender" else "recipient "
                    instance.logNetworkPrintDelete(
                        deleteUid,
                        networkPrint + ""
                    )
                }
            }
        }
    }
}
