/*
 * Runs one of several small deferred actions chosen by an integer kind. Each kind casts the held
 * target to the type it expects and hands it the stored int. Kinds 0 to 5 cover six actions:
 * restoring the image editor and showing an error, calling an int callback, handling a Bluetooth
 * connection failure, saving a collection title as a temp PNG for delivery, setting a side sheet
 * state, and reporting a font load failure. Any other kind throws. The kind must be paired with a
 * matching target, or the cast throws ClassCastException when run is called.
 */
package app.imageeditor.ui

import com.elsadex.instaxsquarelink.ui.imageeditor.ImageEditorActivity
import com.elsadex.instaxsquarelink.ui.settings.BluetoothConnectionActivity
import com.elsadex.instaxsquarelink.ui.sketch_edit_print.MideNiaMyCollectionActivity
import androidx.core.content.res.ResourcesCompat
import com.google.android.material.sidesheet.SideSheetBehavior
import app.midenia.PrintRequest
import app.dispatch.MessageRunnable
import analytics.ConnectionEvent
import app.bluetooth.ConnectionTracker
import app.device.connection.ConnectionState
import app.jalnetec.util.WeldevikUtils
import app.jalnetec.state.DialogUtils

class ActionRunnable(
    private val value: Int,
    private val type: Int,
    private val target: Any
) : Runnable {

    /**
     * Fixes the kind at 2, so a Bluetooth activity passed this way always takes the
     * connection-failure branch, with value read as the event type.
     */
    constructor(value: Int, activity: BluetoothConnectionActivity) : this(value, 2, activity)
    
    override fun run() {
        when (type) {
            0 -> {
                // ImageEditorDialogCallback kind 0 posts this kind on the UI thread, wrapping the
                // int it receives as value.
                val activity = target as ImageEditorActivity
                activity.restoreEditUi()
                activity.showErrorDialog(2131952117, value)
            }
            1 -> {
                val callback = target as IntCallback
                callback.invoke(value)
            }
            2 -> {
                val eventType = value
                val activity = target as BluetoothConnectionActivity
                // Event 2 disconnects the BLE client and records error 1011 plus CONNECTION_LOST.
                // Any other value records error 1010 and appends that code to the message text.
                if (eventType == 2) {
                    // The message is queued through runOnUiThread rather than shown directly.
                    activity.runOnUiThread(MessageRunnable(activity, activity.getString(2131951848), 2))
                    activity.connectionManager.getBleClient().disconnect()
                    ConnectionTracker.instance.recordError(1011)
                    ConnectionTracker.instance.recordEvent(ConnectionEvent.CONNECTION_LOST)
                } else {
                    activity.runOnUiThread(MessageRunnable(activity, activity.getString(2131951847) + " (1010)", 2))
                    ConnectionTracker.instance.recordError(1010)
                }
                // Both outcomes leave the state NOT_CONNECTED and refresh the list; the refresh is
                // skipped when adapter is null.
                activity.connectionState = ConnectionState.NOT_CONNECTED
                activity.adapter?.notifyDataSetChanged()
            }
            3 -> {
                val activity = target as MideNiaMyCollectionActivity
                // If titleText is null or drawToBitmap2 returns null, the whole save is skipped
                // and nothing is delivered.
                val bitmap = activity.titleText?.let { WeldevikUtils.drawToBitmap2(it) }
                if (bitmap != null) {
                    // The static sessionCounter keeps temp names distinct, for example
                    // emoji_temp_3.png and then emoji_temp_4.png. It is bumped only after the save
                    // call returns.
                    val destination = DialogUtils.saveBitmap(bitmap, DialogUtils.getTempDir(activity), "emoji_temp_${MideNiaMyCollectionActivity.sessionCounter}.png")
                    MideNiaMyCollectionActivity.sessionCounter++
                    activity.deliverResult(destination.path!!, PrintRequest.EMOJI, "", value)
                }
            }
            4 -> {
                // SideSheetBehavior's own settle runnable (merged in by the minifier): the public
                // setter does the same work.
                val behavior = target as SideSheetBehavior<*>
                behavior.state = value
            }
            5 -> {
                val listener = target as ResourcesCompat.FontCallback
                // Passes value as the failure reason code.
                listener.onFontRetrievalFailed(value)
            }
            // Kind 6 and the rest were CameraX camera2 internals (capture callback, closing a
            // SynchronizedCaptureSession's DeferrableSurfaces on error 5) merged in by the
            // minifier; their state is package-private in the library, which runs its own copy.
            else -> throw UnsupportedOperationException("CameraX internal (kind $type)")
        }
    }
}
