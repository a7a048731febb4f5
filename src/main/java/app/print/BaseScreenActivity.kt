/*
 * Abstract base activity for the app's screens, holding the shared header wiring, printer-status
 * plumbing, Bluetooth permission check and dialogs. On every resume it attaches ClickHandlers to
 * the header views and subscribes two observers to the event bus, one for PrinterInfoEvent and one
 * for DynamicLinkCheckEvent, both delivered on the main thread. onPause disposes both, so the
 * subscriptions live only from resume to pause. Connection errors are reported and then shown
 * either as an app-update dialog or as a generic error dialog, and a lost connection also resets
 * the Bluetooth service. Static helpers map battery levels and progress percentages to a text
 * colour and an icon.
 */
package app.print

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import app.jalnetec.state.DialogActionClickListener
import app.jalnetec.state.DialogUtils
import app.jalnetec.util.WeldevikUtils
import base.HostActivity
import app.bluetooth.PrinterStatus
import app.callbacks.ActivityActionCallback
import app.collage.CallbackHandler
import app.device.connection.DeferredAction
import app.imageeditor.ui.CancelClickListener
import app.imageeditor.ui.ImageEditorCallbacks2
import app.imageeditor.ui.PrintCallbacks
import app.ar.tools.DispatchTask
import app.logging.Logger2
import app.util.PacketParser
import app.printer.PrinterStatus as PrinterState
import app.rx.operators.CallbackSubscriber
import app.rx.operators.EmitSource
import app.callelix.EventBus
import app.weldevik.WeldevikError
import bluetooth.service.BluetoothService
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.topscreen.TopScreenActivity
import com.google.firebase.inappmessaging.internal.p_2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.internal.disposables.DisposableHelper
import analytics.WeldevikAnalytics

abstract class BaseScreenActivity : HostActivity() {

    /**
     * Elapsed-realtime stamp of the last click allowed by isClickAllowed(interval).
     */
    @JvmField
    var lastClickTime: Long = 0

    /**
     * Holds the observer of the PrinterInfoEvent chain made in onResume; onPause disposes it.
     */
    @JvmField
    var statusSubscription: CallbackSubscriber? = null

    /**
     * Holds the observer of the DynamicLinkCheckEvent chain made in onResume; onPause disposes it.
     */
    @JvmField
    var infoSubscription: CallbackSubscriber? = null

    /**
     * Always true, so onResume always pushes the current status and subscribes the
     * PrinterInfoEvent chain.
     */
    @JvmField
    val autoConnect: Boolean = true

    fun handleConnectionError(
        status: PrinterStatus,
        error: WeldevikError?,
        callback: (() -> Any?)?
    ) {
        // OK and CANCELLED are not errors and produce no report or dialog.
        if (status == PrinterStatus.OK || status == PrinterStatus.CANCELLED) return

        // A WELDEVIK_ERROR is reported with the error's own code unless the error is null or
        // NOW_PRINTING_ERROR, while any other status is reported with the status code. Even an
        // unreported NOW_PRINTING_ERROR still reaches the generic dialog below.
        if (status == PrinterStatus.WELDEVIK_ERROR) {
            if (error !== WeldevikError.NOW_PRINTING_ERROR) {
                error?.let { WeldevikUtils.reportError(it.code, it.toString()) }
            }
        } else {
            WeldevikUtils.reportError(status.code, status.toString())
        }

        if (status == PrinterStatus.APP_UPDATE_REQUIRED) {
            Logger2.log("App update required compare with client device information and device information $status")
            // Dialogs are skipped once the activity is finishing or destroyed, because a dialog
            // attached to a dead window can fail with a window token error.
            if (!isFinishing && !isDestroyed) {
                this.showAppUpdateDialog(false)
            }
        } else {
            Logger2.log("Connection error $status")
            if (!isFinishing && !isDestroyed) {
                DialogUtils.showDialog(
                    this, null,
                    CallbackHandler(status, 8, error, callback),
                    6
                )
            }
            // The Bluetooth service is reset and its connection cleared on CONNECTION_LOSE whether
            // or not the dialog above was shown.
            if (status == PrinterStatus.CONNECTION_LOSE) {
                Logger2.log("Connection error $status")
                BluetoothService.instance.reset()
                BluetoothService.instance.connection = null
            }
        }
    }

    /**
     * Click handler for the Bluetooth icon in the header.
     */
    fun onBluetoothSettingsClick() {
        // Debounced at 1000 ms. LaunchAction kind 0 opens BluetoothConnectionActivity and is
        // handed over together with the permission check result.
        if (isClickAllowed(1000)) {
            requestPermissionsThen(LaunchAction(this, 0))
        }
    }

    /**
     * Click handler for the back icon in the header.
     */
    open fun backClick(v: View) {
        onBackPressed()
    }

    /**
     * Click handler for the logo in the header; opens TopScreenActivity.
     */
    open fun topClick(v: View) {
        // setFlags replaces any existing flags before CLEAR_TASK and CLEAR_TOP are added. The
        // pushRedirectUrl extra is the literal text "null", not a null value.
        val intent = Intent(this, TopScreenActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("pushRedirectUrl", "null")
        startActivity(intent)
    }

    /**
     * Check if camera permission is granted and report it to analytics.
     */
    fun checkCameraPermissionAndReport() {
        val cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        // Analytics receives the text "yes" or "no", not a boolean.
        val resultText = if (cameraPermission == PackageManager.PERMISSION_GRANTED) "yes" else "no"
        WeldevikAnalytics.getInstance().logAllowCamera(resultText, this)
    }

    /**
     * Sets the status bar color from a color resource.
     */
    fun setStatusBarColorRes(colorRes: Int) {
        val window = window
        window.clearFlags(0x04000000)
        window.addFlags(Int.MIN_VALUE)
        window.statusBarColor = ContextCompat.getColor(this, colorRes)
    }

    fun setTitleRes(resId: Int) {
        // Does nothing when the current layout has no tv_header_title view.
        findViewById<TextView>(R.id.tv_header_title)?.setText(resId)
    }

    companion object {
        const val NO_FLAG = 0

        /**
         * Shows a level as "n/10" with the matching color and icon.
         */
        @JvmStatic
        fun updateLevelIndicator(level: Int, tvText: TextView?, ivImage: ImageView?, isCharging: Boolean) {
            tvText?.text = "$level/10"
            // Level 0 shows red with the zero icons and levels 1 and 2 show red with the low-pack
            // icons. Anything else, including negatives or values above 10, shows black with the
            // frame or charge icon. For example, level 7 while not charging shows "7/10" in black
            // with icb_status_battery_frame.
            when (level) {
                0 -> {
                    tvText?.let { setTextColorRes(it, R.color.weldevikRed) }
                    if (isCharging) {
                        ivImage?.setImageResource(R.drawable.icb_status_battery_zero_none)
                    } else {
                        ivImage?.setImageResource(R.drawable.icb_status_battery_zero)
                    }
                }
                1, 2 -> {
                    tvText?.let { setTextColorRes(it, R.color.weldevikRed) }
                    if (isCharging) {
                        ivImage?.setImageResource(R.drawable.icb_status_pack_one_charge)
                    } else {
                        ivImage?.setImageResource(R.drawable.icb_status_pack_one)
                    }
                }
                else -> {
                    tvText?.let { setTextColorRes(it, R.color.weldevikBlack) }
                    if (isCharging) {
                        ivImage?.setImageResource(R.drawable.icb_status_battery_charge)
                    } else {
                        ivImage?.setImageResource(R.drawable.icb_status_battery_frame)
                    }
                }
            }
        }

        @JvmStatic
        fun setTextColorRes(textView: TextView, colorRes: Int) {
            // The colour is resolved through the view's own context.
            textView.setTextColor(ContextCompat.getColor(textView.context, colorRes))
        }

        /**
         * Bluetooth permissions needed on the running Android version.
         */
        @JvmStatic
        fun requiredBluetoothPermissions(): Array<String> {
            // API 31 (S) and later use BLUETOOTH_SCAN and BLUETOOTH_CONNECT; earlier versions use
            // fine location and BLUETOOTH_ADMIN.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
            } else {
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_ADMIN)
            }
        }
    }

    /**
     * Permission denied dialog — shown when required permissions are not granted.
     */
    fun showPermissionDeniedDialog(callback: () -> Any?) {
        val title = getString(R.string.permission_unavailable)
        val message = getString(R.string.permission_denied)
        val positiveText = getString(R.string.cancel)

        // The last argument is the cancelable flag, the same slot showAppUpdateDialog fills, so
        // this dialog can be closed only through its buttons.
        DialogUtils.createConfirmDialog(
            this,
            title,
            message,
            positiveText,
            ActivityActionCallback(7, callback),
            CancelClickListener(23),
            false
        ).show()
    }

    open fun onStatusUpdate(status: PrinterState?) {
        // The work is posted to the UI thread, so callers on any thread may use this; subclasses
        // may override it to change that.
        runOnUiThread(DispatchTask(this, status, 13))
    }

    open fun onConnectionChanged(connected: Boolean) {
        runOnUiThread(DeferredAction(connected, this, 6))
    }

    fun updateProgressIndicator(
        tvProgress: TextView?,
        ivProgress: ImageView?,
        progress: Int,
        isFinal: Boolean,
        isCharging: Boolean
    ) {

        // Values above 100 are clamped to 100, while negatives pass through unchanged.
        val p = Math.min(100, progress)

        // The bands are 0, then up to 20, up to 65 and up to 100. For example, progress 130 clamps
        // to 100 and shows black with the seventy icon, and progress -5 fails the zero test and
        // lands in the red up-to-20 band.
        when {
            p == 0 -> {
                tvProgress?.let { setTextColorRes(it, R.color.weldevikRed) }
                if (isCharging) {
                    ivProgress?.setImageResource(R.drawable.icb_progress_zero_charge)
                } else {
                    ivProgress?.setImageResource(R.drawable.icb_progress_zero)
                }
            }

            p <= 20 -> {
                tvProgress?.let { setTextColorRes(it, R.color.weldevikRed) }
                if (isCharging) {
                    ivProgress?.setImageResource(R.drawable.icb_progress_thirty_charge)
                } else {
                    ivProgress?.setImageResource(R.drawable.icb_progress_thirty)
                }
            }

            p <= 65 -> {
                tvProgress?.let { setTextColorRes(it, R.color.weldevikBlack) }
                if (isCharging) {
                    ivProgress?.setImageResource(R.drawable.icb_progress_fifty_charge)
                } else {
                    ivProgress?.setImageResource(R.drawable.icb_progress_fifty)
                }
            }

            p <= 100 -> {
                tvProgress?.let { setTextColorRes(it, R.color.weldevikBlack) }
                if (isCharging) {
                    ivProgress?.setImageResource(R.drawable.icb_progress_seventy_charge)
                } else {
                    ivProgress?.setImageResource(R.drawable.icb_progress_seventy)
                }
            }

            else -> {
                tvProgress?.let { setTextColorRes(it, R.color.weldevikBlack) }
                tvProgress?.setText(getString(R.string.completed_string))
                if (isCharging) {
                    ivProgress?.setImageResource(R.drawable.icb_progress_full_charge)
                } else {
                    ivProgress?.setImageResource(R.drawable.icb_progress_full)
                }
            }
        }

        // When isFinal is set the percentage text is hidden and one of two fixed image ids
        // replaces the band's icon. Otherwise the text is shown as the clamped value, such as
        // "100%" for an input of 130.
        if (isFinal) {
            tvProgress?.visibility = View.INVISIBLE
            if (isCharging) {
                ivProgress?.setImageResource(2131231249)
            } else {
                ivProgress?.setImageResource(2131231243)
            }
        } else {
            tvProgress?.visibility = View.VISIBLE
            tvProgress?.text = "${p}%"
        }
    }

    fun showLoadingDialog(show: Boolean) {
        DialogUtils.showDialog(this, null, PrintCallbacks(show, this), 6)
    }

    /**
     * App update required dialog — shown when compatibility check fails.
     */
    fun showAppUpdateDialog(cancelable: Boolean) {
        // The app name is appended in literal double quotes directly after the title and message
        // strings, with no space added.
        val title = "${getString(R.string.app_update_required)}\"${getString(R.string.app_name)}\""
        val message = "${getString(R.string.app_update_text_1)}\"${getString(R.string.app_name)}\""
        val primary = getString(R.string.go_to_the_store)

        // LaunchAction kind 1 opens this package's store page through openUri and then finishes
        // the activity.
        DialogUtils.createConfirmDialog(
            this,
            title,
            message,
            primary,
            LaunchAction(this, 1),
            CancelClickListener(23),
            cancelable
        ).show()
    }

    override fun onPause() {
        super.onPause()
        // This pairs with the fresh subscriptions made on every onResume; without it each resume
        // would add one more pair of observers to the bus.
        statusSubscription?.let { disposable -> DisposableHelper.dispose(disposable) }
        infoSubscription?.let { disposable -> DisposableHelper.dispose(disposable) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request 1008 is handled. Result 1009 shows the device-model-changed message and
        // 1011 shows the copy-failed message with "(1046)" added through PacketParser.appendCode,
        // while other results do nothing. Both alerts have an empty title and cannot be cancelled.
        if (requestCode == 1008) {
            if (resultCode == 1009) {
                val msg = getString(R.string.device_model_changed)
                val ok = getString(R.string.printring_status_ok)
                val listener = CancelClickListener(23)

                val alert = AlertDialog.Builder(this)
                alert.setTitle("")
                alert.setMessage(msg)
                alert.setCancelable(false).setPositiveButton(ok, DialogActionClickListener(4, listener))
                alert.show()
            } else if (resultCode == 1011) {
                val msg = getString(R.string.device_model_changed_doc_copy_failed)
                val errorCode = PacketParser.appendCode(msg, "(1046)")
                val ok = getString(R.string.printring_status_ok)
                val listener = CancelClickListener(23)

                val alert = AlertDialog.Builder(this)
                alert.setTitle("")
                alert.setMessage(errorCode)
                alert.setCancelable(false).setPositiveButton(ok, DialogActionClickListener(4, listener))
                alert.show()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Click listeners from header
        val llHeader = findViewById<View>(R.id.ll_header_content)
        val ibHamburger = findViewById<ImageView>(R.id.ib_hamburger)
        val ibWeldevik = findViewById<ImageView>(R.id.ib_weldevik_logo)
        val tvInstagramFirstRow = findViewById<TextView>(R.id.tv_reset_button)

        // In ClickHandler, kind 0 runs backClick, kinds 1 and 2 run topClick, and any other kind
        // runs onBluetoothSettingsClick. So the hamburger acts as back, the reset text view acts
        // like the logo, and a tap on the header area (kind 3) starts the Bluetooth flow.
        ibHamburger?.setOnClickListener(ClickHandler(this, 0))
        ibWeldevik?.setOnClickListener(ClickHandler(this, 1))
        tvInstagramFirstRow?.setOnClickListener(ClickHandler(this, 2))
        llHeader?.setOnClickListener(ClickHandler(this, 3))

        if (autoConnect) {
            // The current status is pushed first, so the screen reflects it before any bus event
            // arrives.
            onStatusUpdate(BluetoothService.instance.printerStatus)

            // This chain uses StatusFilterMapper's kind 2 test and kind 3 cast, so only
            // PrinterInfoEvent objects pass.
            val statusObj = EmitSource(
                EventBus.bus,
                StatusFilterMapper.printerInfoFilter,
                0
            )
            val downstream = EmitSource(
                statusObj,
                StatusFilterMapper.printerInfoMapper,
                1
            )
                .observeOn(AndroidSchedulers.mainThread())
            val statusObserver = CallbackSubscriber(p_2(TemplateItem(this, 1), 24))
            downstream.subscribe(statusObserver)
            statusSubscription = statusObserver
        }

        run {
            // Events from the bus, filtered and cast, delivered on the main thread
            val emitObj = EmitSource(
                EventBus.bus,
                StatusFilterMapper.printerStatusFilter,
                0
            )

            // This chain uses the kind 0 test and kind 1 cast, so only DynamicLinkCheckEvent
            // objects pass, in spite of the printerStatus names.
            val stream = EmitSource(
                emitObj,
                StatusFilterMapper.printerStatusMapper,
                1
            )
                .observeOn(AndroidSchedulers.mainThread())

            val infoObserver = CallbackSubscriber(p_2(TemplateItem(this, 0), 23))
            stream.subscribe(infoObserver)
            infoSubscription = infoObserver
        }
    }

    fun requestPermissionsThen(callback: () -> Any?) {
        val permissions = requiredBluetoothPermissions()
        // The check runs on a copy of the permission array, and that copy is what goes to the
        // callback.
        val copyOfPermissions = permissions.copyOf()
        val permissionCallback = ImageEditorCallbacks2(this, callback, 3)
        val unauthorizedKeys = ArrayList<String>()

        for (permission in copyOfPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                unauthorizedKeys.add(permission)
            }
        }

        // allGranted is true only when no required permission is missing. For example, on API 31
        // with only BLUETOOTH_CONNECT granted the missing list is [BLUETOOTH_SCAN] and allGranted
        // is false. Nothing is requested here; the result goes to ImageEditorCallbacks2 together
        // with the callback.
        val allGranted = unauthorizedKeys.toTypedArray().size == 0

        permissionCallback.invoke(allGranted, copyOfPermissions)
    }

    /** The header's top (save) button: enabled or dimmed. */
    fun topEnabled(enabled: Boolean) = setButtonEnabled(enabled)

    /** Colour of the header's top button text. */
    fun setTextColorRes(colorRes: Int) {
        // The inner call resolves to the two-argument companion overload; it does nothing when
        // tv_reset_button is absent.
        findViewById<TextView>(R.id.tv_reset_button)?.let { setTextColorRes(it, colorRes) }
    }

    fun setButtonEnabled(enabled: Boolean) {
        val tvReset = findViewById<TextView>(R.id.tv_reset_button)
        // The disabled state is both dimmed to 30% alpha and made unclickable, and enabling
        // restores full alpha.
        if (enabled) {
            tvReset?.apply {
                alpha = 1.0f
                isEnabled = true
            }
        } else {
            tvReset?.apply {
                alpha = 0.3f
                isEnabled = false
            }
        }
    }

    fun isClickAllowed(interval: Int): Boolean {
        // This is the same debounce as the fragment's, but with a window in milliseconds chosen by
        // the caller; lastClickTime moves only on allowed clicks.
        if (SystemClock.elapsedRealtime() - lastClickTime < interval) return false
        lastClickTime = SystemClock.elapsedRealtime()
        return true
    }

    /**
     * Sets the header and footer backgrounds.
     */
    fun setBackgroundColors() {
        val header = findViewById<ConstraintLayout>(R.id.cl_header)
        val footer = findViewById<ConstraintLayout>(R.id.cl_footer)
        val bgColor = ContextCompat.getColor(this, R.color.weldevikCharcoal)
        // Either view may be missing from the layout, and only those found are coloured.
        header?.setBackgroundColor(bgColor)
        footer?.setBackgroundColor(bgColor)
    }

    fun openUri(uri: Uri) {
        // A failure to start the activity, such as no app handling the URI, is only printed.
        // LaunchAction kind 1 still finishes the activity after this returns.
        try {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Set the entire screen background to white.
     */
    fun setBackgroundWhite() {
        val root = findViewById<ViewGroup>(R.id.base_activity_layout)
        // -1 is opaque white as an ARGB int. The root is not null-checked, so the layout must
        // contain base_activity_layout.
        root.setBackgroundColor(-1)
    }
}
