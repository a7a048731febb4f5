/*
 * Handles clicks for several unrelated screens in one View.OnClickListener, with kind deciding how
 * target, payload and dialog are cast. Kind 0 reads a text field for a (String, Dialog) callback,
 * kind 1 connects or disconnects a Bluetooth device according to the button's label, kind 2
 * applies an analytics opt-in change after a connectivity check, kind 3 saves a region and resets
 * analytics and registration, kind 4 passes a name to an editor callback, and any other kind stops
 * a video and stores a guidance flag. Callers must pair each kind with the types its branch casts
 * to, or the click throws ClassCastException.
 */
package app.imageeditor.ui

import android.app.Dialog
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.VideoView
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import core.AppContext
import app.device.connection.connectAndNotify
import app.device.connection.ConnectionState
import app.dispatch.AnalyticsDialogViews
import app.dispatch.ComponentHelper
import app.dispatch.PrintEditHelper
import app.jalnetec.state.DialogUtils
import android.support.v4.media.AppUtils
import app.logging.Logger
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.settings.BluetoothConnectionActivity
import com.elsadex.instaxsquarelink.ui.settings.SettingsActivity
import app.jalnetec.display.Region

// Click listener whose behaviour is picked by kind.
class MultiClickListener(
    val target: Any,
    val payload: Any,
    val dialog: KeyEvent.Callback,
    val kind: Int,
) : View.OnClickListener {

    /**
     * Fixes kind 3 and reorders the arguments: the region helper becomes target, the activity
     * becomes payload.
     */
    constructor(regionListener: ComponentHelper, dialog: Dialog, activity: SettingsActivity) :
        this(regionListener, activity, dialog, 3)

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val editText = target as EditText
                val blockFunction = payload as Function2<String, Dialog, *>
                val dialog = dialog as Dialog

                val inputText = editText.getText().toString()
                // Only length is checked, so whitespace counts as input: two spaces reach the
                // callback as a two-character string. The dialog is not closed here; the callback
                // receives it to do so.
                if (inputText.length > 0) {
                    blockFunction.invoke(inputText, dialog)
                } else {
                    blockFunction.invoke("_cancelled_", dialog)
                }
            }
            1 -> {
                val activity = target as BluetoothConnectionActivity
                val device = payload as BluetoothDevice

                // The device and the listener are set before the label is checked, so a click
                // whose label matches neither string still changes them.
                activity.selectedDevice = device
                val connectionManager = activity.connectionManager
                connectionManager.btcService.listener = activity
                val view = dialog as Button
                // The action is picked by comparing the button's visible text, ignoring case, with
                // the connect and disconnect strings.
                if (view.getText().toString().equals(
                        activity.getString(R.string.connect),
                        ignoreCase = true
                    )
                ) {
                    // While a connect is already in progress no new connect starts; awaitingBond
                    // is set instead.
                    activity.connectionState = ConnectionState.CONNECTING
                    if (connectionManager.btcService.connecting) {
                        val btService = connectionManager.btcService
                        if (btService.connecting) {
                            btService.awaitingBond = true
                        } else {
                            btService.listener?.onAutoConnect()
                        }
                    } else {
                        connectionManager.btcService.connect(device)
                    }
                } else {
                    val disconnectString = activity.getString(R.string.disconnect)
                    val isDisconnect =
                        view.getText().toString().equals(disconnectString, ignoreCase = true)
                    if (isDisconnect) {
                        val btService = connectionManager.btcService
                        Logger.debug("BtcConnectionService, disconnecting")
                        btService.autoConnect = false
                        val bToothConnection = btService.bToothConnection
                        // Both branches end with the same reset: retries back to 3, address and
                        // device cleared, listener told onReady; the socket is closed only if it
                        // exists and is connected.
                        if (bToothConnection == null) {
                            Logger.debug("BtcConnectionService, disconnected")
                            btService.connecting = false
                            btService.connectRetries = 3
                            btService.address = null
                            btService.device = null
                            btService.listener?.onReady()
                        } else {
                            if ((bToothConnection.socket as BluetoothSocket).isConnected()) {
                                (bToothConnection.socket as BluetoothSocket).close()
                            }
                            Logger.debug("BtcConnectionService, disconnected")
                            btService.connecting = false
                            btService.connectRetries = 3
                            btService.address = null
                            btService.device = null
                            btService.listener?.onReady()
                        }
                    }
                }
                // The list is refreshed after every branch so the rows show the new state; a null
                // adapter is skipped.
                activity.adapter?.notifyDataSetChanged()
            }
            2 -> {
                val views = target as AnalyticsDialogViews
                val radioAnalyticsOptIn = views.optInButton as RadioButton
                val settingsDialog = dialog as Dialog

                val isChecked = radioAnalyticsOptIn.isChecked()
                val analyticsEnabled = AppContext.preferenceStore().isAnalyticsEnabled()

                // When the radio already matches the stored setting, the dialog closes with no
                // network check or progress dialog.
                if (isChecked == analyticsEnabled) {
                    settingsDialog.dismiss()
                    return
                }

                val mValue = radioAnalyticsOptIn.isChecked()
                val activity = payload as SettingsActivity
                val connectivityManager =
                    activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val isConnected: Boolean
                // From API 29 a network counts only if it has a cellular, Wi-Fi or Ethernet
                // transport; earlier versions ask the active NetworkInfo whether it is connected.
                if (Build.VERSION.SDK_INT >= 29) {

                    val nc = connectivityManager
                        .getNetworkCapabilities(connectivityManager.getActiveNetwork())

                    isConnected =
                        nc != null && (
                                nc.hasTransport(
                                    NetworkCapabilities.TRANSPORT_CELLULAR
                                )
                                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                                )
                } else {
                    isConnected = connectivityManager
                        .getActiveNetworkInfo()
                        ?.isConnected() == true
                }
                // Offline, an error dialog with code 1013 in the message is shown, the settings
                // dialog closes and the preference stays unchanged.
                if (!isConnected) {
                    val textOk = activity.getString(
                        R.string.ok
                    )

                    val errorDialog = DialogUtils.createAlertDialog(
                        activity,
                        activity.getString(
                            R.string.should_check_status
                        ) + "(1013)",
                        null,
                        textOk,
                        DialogClickListener(5)
                    )

                    errorDialog.show()
                    settingsDialog.dismiss()
                    return
                }

                // The progress dialog cannot be cancelled by the user; it is handed to
                // connectAndNotify, the only place here that can close it.
                val progressDialog = Dialog(activity, R.style.NoBackgroundDialogTheme)
                progressDialog.setContentView(R.layout.progress_layout)
                val tvProgressContent =
                    progressDialog.findViewById<View?>(R.id.tvProgressContent) as TextView

                tvProgressContent.setText(null)
                progressDialog.setCancelable(false)
                progressDialog.show()

                // The work runs on the IO dispatcher in a new scope not tied to the activity, and
                // the settings dialog closes without waiting for it.
                CoroutineScope(Dispatchers.IO).launch {
                    connectAndNotify(mValue, progressDialog, activity)
                }

                settingsDialog.dismiss()
                return
            }
            3 -> {
                val activity = payload as SettingsActivity

                val region: Region
                val listener = target as ComponentHelper

                val rgRegionConfirm = listener.secondary as RadioGroup
                val checkedId = rgRegionConfirm.getCheckedRadioButtonId()

                val rbRegionEu = listener.primary as RadioButton
                // EU and US map from their buttons; any other id, including -1 when nothing is
                // checked, becomes WW.
                if (checkedId == rbRegionEu.getId()) {
                    region = Region.EU
                } else {
                    val rbRegionUs = listener.tertiary as RadioButton
                    if (checkedId == rbRegionUs.getId()) {
                        region = Region.US
                    } else {
                        region = Region.WW
                    }
                }

                (dialog as Dialog).dismiss()
                val currentRegion = AppContext.preferenceStore().getAppRegion()
                // Choosing the current region only closes the dialog.
                if (region != currentRegion) {
                    AppContext.preferenceStore().setAppRegion(region)

                    // After the region is saved the tracker is initialized again and collection is
                    // set from the stored opt-in, so the new region takes effect before consent is
                    // updated.
                    val insta = AppUtils.analyticsTracker()
                    insta.initialize(activity)
                    val currentAnalytics = AppUtils.analyticsTracker()
                    val isAnalyticsEnabled = AppContext.preferenceStore().isAnalyticsEnabled()
                    currentAnalytics.setCollectionEnabled(activity, isAnalyticsEnabled)
                    activity.updateConsent()

                    com.bumptech.glide.d_2.m().reset()
                    // A stored id is reused; a new one is generated and saved only when none
                    // exists, and the id is registered on every region change.
                    var firebaseId = AppContext.preferenceStore().getSmartPhoneId()
                    if (firebaseId == null) {
                        firebaseId = AppUtils.generateUniqueId()
                        AppContext.preferenceStore().setSmartPhoneId(firebaseId)
                    }
                    AppContext.userRegistry().register(firebaseId)
                    activity.showPrivacyDialog()
                }
                return
            }
            4 -> {
                val formHelper = target as PrintEditHelper
                val editNewName = formHelper.tertiary as EditText
                val libraryName = editNewName.getText().toString()
                val dialog = dialog as Dialog

                val listener = payload as ImageEditorCallbacks2
                // The raw text is passed, even when empty, unlike kind 0.
                listener.invoke(libraryName, dialog)
            }
            else -> {
                val cb = target as VideoView
                val dialog = dialog as Dialog
                // Playback is stopped before the flag is saved and the dialog closed.
                cb.stopPlayback()

                // Persist the inverse of the flag.
                val appContext = AppContext.preferenceStore()
                // The BooleanRef lets the caller's state reach this listener; element true stores
                // false under isUpGuidanceRequired.
                val checked = !(payload as Ref.BooleanRef).element
                val sp = appContext.preferences
                // apply() writes in the background, so the value is readable at once but not yet
                // on disk.
                sp.edit().putBoolean("isUpGuidanceRequired", checked).apply()

                // cancel() rather than dismiss(), so a cancel listener on the dialog also runs.
                dialog.cancel()
            }
        }
    }
}
