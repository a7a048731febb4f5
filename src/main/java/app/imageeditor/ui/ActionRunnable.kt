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
import camera.CameraCallback
import camera.SurfaceHandle
import session.SyncCaptureSession

/**
 * The class expected for target and the meaning of value both depend on type. A target of the
 * wrong class throws ClassCastException.
 */
class ActionRunnable(
    private val value: Int,
    private val type: Int,
    private val target: Any
) : Runnable {

    /**
     * Fixes type 2 for the Bluetooth connection screen.
     */
    constructor(value: Int, activity: BluetoothConnectionActivity) : this(value, 2, activity)
    
    override fun run() {
        when (type) {
            0 -> {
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
                // A value of 2 disconnects the BLE client and records error 1011 plus
                // CONNECTION_LOST. Any other value only shows the message with "(1010)" appended
                // and records 1010.
                if (eventType == 2) {
                    activity.runOnUiThread(MessageRunnable(activity, activity.getString(2131951848), 2))
                    activity.connectionManager.getBleClient().disconnect()
                    ConnectionTracker.instance.recordError(1011)
                    ConnectionTracker.instance.recordEvent(ConnectionEvent.CONNECTION_LOST)
                } else {
                    activity.runOnUiThread(MessageRunnable(activity, activity.getString(2131951847) + " (1010)", 2))
                    ConnectionTracker.instance.recordError(1010)
                }
                // Both paths end in NOT_CONNECTED and refresh the list. A null adapter is skipped.
                activity.connectionState = ConnectionState.NOT_CONNECTED
                activity.adapter?.notifyDataSetChanged()
            }
            3 -> {
                val activity = target as MideNiaMyCollectionActivity
                val bitmap = activity.titleText?.let { WeldevikUtils.drawToBitmap2(it) }
                // When titleText or its bitmap is null, nothing is saved or delivered.
                if (bitmap != null) {
                    val destination = DialogUtils.saveBitmap(bitmap, DialogUtils.getTempDir(activity), "emoji_temp_${MideNiaMyCollectionActivity.sessionCounter}.png")
                    // The static counter advances after each save, so names go emoji_temp_0.png,
                    // emoji_temp_1.png and so on across the session.
                    MideNiaMyCollectionActivity.sessionCounter++
                    activity.deliverResult(destination.path!!, PrintRequest.EMOJI, "", value)
                }
            }
            4 -> {
                val behavior = target as SideSheetBehavior<*>
                SideSheetBehavior.b(behavior, value)
            }
            5 -> {
                val listener = target as ResourcesCompat.FontCallback
                listener.onFontRetrievalFailed(value)
            }
            6 -> {
                val callback = target as CameraCallback
                callback.onResult(value)
            }
            else -> {
                val error = value
                @Suppress("UNCHECKED_CAST")
                val set = target as LinkedHashSet<SyncCaptureSession>
                // For any error other than 5, every session is left untouched.
                for (capture in set) {
                    // 5: the camera service failed
                    if (error == 5) {
                        // The open check and the surface closing happen under the session's own
                        // lock, so other code holding that lock cannot interleave.
                        synchronized(capture.lock) {
                            if (capture.isSessionOpen() && capture.deferrableSurfaces != null) {
                                capture.debugLog("Close DeferrableSurfaces for CameraDevice error.")
                                for (surface: SurfaceHandle in capture.deferrableSurfaces!!) {
                                    surface.close()
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
