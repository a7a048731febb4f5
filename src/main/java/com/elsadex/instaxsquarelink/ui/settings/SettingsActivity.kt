/*
 * Settings screen: binds the buttons and the version label, routes each click to a
 * SettingsClickListener case and sends printer settings through the shared WeldevikCommandSender
 * instance. Every printer request sets isFlagSet on the object from a_2.q(). It then either checks
 * isReady and stores activeRequest before calling beginRequest, or sends PrinterStatusBuilder
 * requests paired with a callback object. The privacy dialog loads the bundled policy into a
 * WebView and preselects a radio button from the stored analytics flag. The activity also sets
 * analytics consent by region, reports the result of a log export and ends the firmware update
 * subscription held in disposable when paused.
 */
package com.elsadex.instaxsquarelink.ui.settings

import views.ViewLookup as UiUtils
import core.AppContext as AppPreferences
import app.listeners.MultiActionClickListener
import app.imageeditor.ui.AlphaTouchListener
import app.imageeditor.ui.MultiClickListener
import app.ar.actions.ActionLambda
import app.device.connection.CallbackHolder
import app.device.connection.ColorTone
import app.device.connection.LongClickCopyListener
import app.device.connection.SettingsClickListener
import app.device.connection.SettingsDateCallback
import io.reactivex.disposables.Disposable
import app.bluetooth.WeldevikCommandSender as AnalyticsTracker
import app.splash.PrivacyLinkHandler
import app.jalnetec.util.WeldevikUtils
import app.printer.PrinterStatusBuilder
import printer.weldevik.LedCommand as PrinterResultCallback
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.a_2
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.jalnetec.display.Region
import com.elsadex.instaxsquarelink.R
import com.google.android.material.snackbar.Snackbar
import databinding.SettingsBinding as ImageHistoryStatus
import kotlin.jvm.internal.Ref
import android.view.WindowManager
import app.bluetooth.PrinterStatus
import app.jalnetec.state.DialogUtils
import app.weldevik.WeldevikError
import core.AppContext
import app.dispatch.ConfirmListener
import app.dispatch.AnalyticsDialogViews as DialogConfigurer
import app.dispatch.DispatchHolder2
import app.dispatch.PrintEditHelper
import app.device.connection.LightPatternListener as PrinterResultListener

class SettingsActivity : PrivacyLinkHandler() {
    /**
     * Assigned in onCreate; onActivityResult uses its root as the Snackbar anchor.
     */
    lateinit var binding: ImageHistoryStatus
    /**
     * Disposed in onPause but not nulled; calling dispose on an already disposed RxJava Disposable
     * again does nothing.
     */
    var disposable: Disposable? = null

    /**
     * Acts only while analytics is enabled: consent is true for the EU region and false for every
     * other region, so the CN region gives false. With analytics disabled, nothing is called and
     * any consent set earlier stays.
     */
    fun updateConsent() {
        if (AppPreferences.getInstance().isAnalyticsEnabled()) {
            if (AppPreferences.getInstance().getAppRegion() != Region.EU) {
                com.bumptech.glide.d_2.m().setConsent(this, false)
            } else {
                com.bumptech.glide.d_2.m().setConsent(this, true)
            }
        }
    }

    /**
     * The tone starts as WHITE inside a Ref.ObjectRef, a mutable box shared with the listener
     * (case 5), so the listener can read and replace it.
     */
    fun openSetting(callback: SettingsDateCallback) {
        a_2.q().isFlagSet = true
        val tone = Ref.ObjectRef<ColorTone>()
        tone.element = ColorTone.WHITE
        val m = AnalyticsTracker.instance
        val f_ = PrinterResultListener(tone, 5, callback, this)
        // When the sender is not ready, nothing is sent and this method never passes the callback
        // on.
        if (m.isReady(f_)) {
            // activeRequest is stored before beginRequest, with -1 as its value, while
            // setColorTheme passes the tone's index.
            m.activeRequest = PrinterResultCallback(m, f_, -1)
            m.beginRequest(f_)
        }
    }

    /**
     * true sends a single PrinterStatusBuilder(6) request that reports to the CallbackHolder.
     * false first sends PrinterStatusBuilder(3), whose handler, PrintEditHelper, is given the
     * follow-up PrinterStatusBuilder(6) and the same CallbackHolder.
     */
    fun setOptOut(isOptOut: Boolean) {
        a_2.q().isFlagSet = true
        val m = AnalyticsTracker.instance
        val b_ = CallbackHolder(this, isOptOut)
        if (isOptOut) {
            m.sendRequest(PrinterStatusBuilder(6), b_)
        } else {
            val a_ = PrinterStatusBuilder(6)
            val h_ = PrintEditHelper(m, 6, b_, a_)
            m.sendRequest(PrinterStatusBuilder(3), h_)
        }
    }

    /**
     * Follows the same ready check, activeRequest and beginRequest order as openSetting; the
     * ConfirmListener uses case 9 and receives the chosen tone.
     */
    fun setColorTheme(tone: ColorTone) {
        a_2.q().isFlagSet = true
        val m = AnalyticsTracker.instance
        val p_ = ConfirmListener(this, 9, tone, false)
        if (m.isReady(p_)) {
            m.activeRequest = PrinterResultCallback(m, p_, tone.index)
            m.beginRequest(p_)
        }
    }

    fun showPrivacyDialog() {
        // Built with a style resource and without a title bar; being cancelable lets back or an
        // outside tap dismiss it.
        val dialog = Dialog(this, 2132017163)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        val view = layoutInflater.inflate(2131558515, null, false)
        // As in onCreate, missingId tracks the view being checked, so a missing view ends in the
        // throw below with its name. Three of these views are only checked for presence, and only
        // six values go into the DialogConfigurer.
        var missingId = 2131361903
        val agreeRadio = UiUtils.findChildViewById(2131361903, view) as RadioButton?
        if (agreeRadio != null) {
            missingId = 2131362036
            val closeButton = UiUtils.findChildViewById(2131362036, view) as Button?
            if (closeButton != null) {
                missingId = 2131362069
                if ((UiUtils.findChildViewById(2131362069, view) as LinearLayout?) != null) {
                    missingId = 2131362088
                    val confirmButton = UiUtils.findChildViewById(2131362088, view) as Button?
                    if (confirmButton != null) {
                        missingId = 2131362307
                        val disagreeRadio = UiUtils.findChildViewById(2131362307, view) as RadioButton?
                        if (disagreeRadio != null) {
                            missingId = 2131362872
                            if ((UiUtils.findChildViewById(2131362872, view) as RadioGroup?) != null) {
                                missingId = 2131362873
                                if ((UiUtils.findChildViewById(2131362873, view) as ConstraintLayout?) != null) {
                                    missingId = 2131363195
                                    if ((UiUtils.findChildViewById(2131363195, view) as TextView?) != null) {
                                        missingId = 2131363284
                                        val webView = UiUtils.findChildViewById(2131363284, view) as WebView?
                                        if (webView != null) {
                                            val layout = view as ConstraintLayout
                                            val b_ = DialogConfigurer(
                                                layout,
                                                agreeRadio,
                                                closeButton,
                                                confirmButton,
                                                disagreeRadio,
                                                webView
                                            )
                                            dialog.setContentView(layout)
                                            // Loads the privacy policy bundled in the app's
                                            // assets; ActionLambda case 2 receives the dialog's
                                            // views.
                                            PrivacyLinkHandler.handleLink(
                                                this,
                                                "file:///android_asset/fg_terms_of_use/privacy_policy",
                                                ActionLambda(b_, this, 2)
                                            )
                                            // Exactly one of the two radios starts checked, taken
                                            // from the stored analytics flag.
                                            if (AppPreferences.getInstance().isAnalyticsEnabled()) {
                                                agreeRadio.isChecked = true
                                            } else {
                                                disagreeRadio.isChecked = true
                                            }
                                            // The confirm listener gets the views and the dialog,
                                            // so it can read the chosen radio and dismiss the
                                            // dialog; the close button uses case 7.
                                            confirmButton.setOnClickListener(MultiClickListener(b_, this, dialog, 2))
                                            closeButton.setOnClickListener(MultiActionClickListener(this, dialog, 7))
                                            dialog.show()
                                            return
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null.
        val message = "Missing required view with ID: " + view.resources.getResourceName(missingId)
        throw NullPointerException(message)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 127 with a non-null result URI triggers the export; a cancelled pick
        // gives no data and is ignored.
        if (requestCode == 127 && data != null) {
            val uri = data.data
            if (uri != null) {
                try {
                    // Any exception here is caught and shown. A null exception message is
                    // concatenated as "null", giving "Error exporting log : null".
                    WeldevikUtils.exportHtmlLogs(uri, this)
                    Snackbar.make(binding.root, "Log exported: true", Snackbar.LENGTH_LONG).show()
                } catch (e: Exception) {
                    val s = "Error exporting log : " + e.message
                    Snackbar.make(binding.root, s, Snackbar.LENGTH_LONG).show()
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each required view is looked up in order, and missingId is set before each lookup. The
        // version label is the exception: its ID is assigned to missingId only after its lookup
        // fails.
        val view = layoutInflater.inflate(2131558458, null, false)
        var missingId = 2131362012
        val connectButton = UiUtils.findChildViewById(2131362012, view) as Button?
        if (connectButton != null) {
            missingId = 2131362026
            val copyButton = UiUtils.findChildViewById(2131362026, view) as Button?
            if (copyButton != null) {
                missingId = 2131362030
                val uiButton = UiUtils.findChildViewById(2131362030, view) as Button?
                if (uiButton != null) {
                    missingId = 2131362066
                    val infoButton = UiUtils.findChildViewById(2131362066, view) as Button?
                    if (infoButton != null) {
                        missingId = 2131362067
                        val memoryButton = UiUtils.findChildViewById(2131362067, view) as Button?
                        if (memoryButton != null) {
                            missingId = 2131362068
                            val errorButton = UiUtils.findChildViewById(2131362068, view) as Button?
                            if (errorButton != null) {
                                missingId = 2131362090
                                val tourButton = UiUtils.findChildViewById(2131362090, view) as Button?
                                if (tourButton != null) {
                                    missingId = 2131362092
                                    val emoticonButton = UiUtils.findChildViewById(2131362092, view) as Button?
                                    if (emoticonButton != null) {
                                        missingId = 2131362095
                                        val diagnosticsButton = UiUtils.findChildViewById(2131362095, view) as Button?
                                        if (diagnosticsButton != null) {
                                            missingId = 2131362096
                                            val logButton = UiUtils.findChildViewById(2131362096, view) as Button?
                                            if (logButton != null) {
                                                missingId = 2131362097
                                                val privacyButton = UiUtils.findChildViewById(2131362097, view) as Button?
                                                if (privacyButton != null) {
                                                    missingId = 2131362138
                                                    val licenseButton = UiUtils.findChildViewById(2131362138, view) as Button?
                                                    if (licenseButton != null) {
                                                        missingId = 2131362646
                                                        val headerInclude = UiUtils.findChildViewById(2131362646, view)
                                                        if (headerInclude != null) {
                                                            // Both included layouts must be present before the
                                                            // version label is checked; each is bound from the
                                                            // included view.
                                                            ConfirmListener.bind(headerInclude)
                                                            missingId = 2131362647
                                                            val footerInclude = UiUtils.findChildViewById(2131362647, view)
                                                            if (footerInclude != null) {
                                                                DispatchHolder2.bind(footerInclude)
                                                                val layout = view as ConstraintLayout
                                                                val versionLabel = UiUtils.findChildViewById(2131363224, view) as TextView?
                                                                if (versionLabel != null) {
                                                                    // The root layout is passed twice, once as the root
                                                                    // and again in a later field.
                                                                    binding = ImageHistoryStatus(
                                                                        layout,
                                                                        connectButton,
                                                                        copyButton,
                                                                        uiButton,
                                                                        infoButton,
                                                                        memoryButton,
                                                                        errorButton,
                                                                        tourButton,
                                                                        emoticonButton,
                                                                        diagnosticsButton,
                                                                        logButton,
                                                                        privacyButton,
                                                                        licenseButton,
                                                                        layout,
                                                                        versionLabel
                                                                    )
                                                                    setContentView(layout)
                                                                    setStatusBarColorRes(R.color.button_text_white)
                                                                    setBackgroundWhite()
                                                                    setTitleRes(R.string.gnb_01_settings)
                                                                    val binding2 = binding
                                                                    val versionText = binding2.versionText
                                                                    // Fixed text; the about dialog shows the same
                                                                    // version with "(56)" added.
                                                                    versionText.text = "V 1.6.0"
                                                                    val emoticon: View = binding2.emoticonButton as Button
                                                                    val copy: View = binding2.copyButton as Button
                                                                    val ui: View = binding2.uiButton as Button
                                                                    val error: View = binding2.errorButton as Button
                                                                    val diagnostics: View = binding2.diagnosticsButton as Button
                                                                    val memory: View = binding2.memoryButton as Button
                                                                    val tour: View = binding2.tourButton as Button
                                                                    val log: View = binding2.logButton as Button
                                                                    val privacy: View = binding2.privacyButton as Button
                                                                    val info = binding2.infoButton as Button
                                                                    // These ten views get the alpha touch feedback; the
                                                                    // connect and license buttons are not in the array.
                                                                    val views = arrayOf<View>(
                                                                        ui,
                                                                        error,
                                                                        diagnostics,
                                                                        memory,
                                                                        tour,
                                                                        log,
                                                                        privacy,
                                                                        info,
                                                                        emoticon,
                                                                        copy
                                                                    )
                                                                    // The bound must match the array size; adding a view
                                                                    // to the array means changing 10 as well.
                                                                    for (index in 0 until 10) {
                                                                        views[index].setOnTouchListener(AlphaTouchListener(0.3f, 1))
                                                                    }
                                                                    // Click cases: connect 0, privacy 1, license 2, tour
                                                                    // 3, ui 4, error 5, emoticon 6, copy 7, diagnostics
                                                                    // 8, memory 9, log 10. The info button receives only
                                                                    // the touch feedback here.
                                                                    val connectListener = SettingsClickListener(this, 0)
                                                                    (binding2.connectButton as Button).setOnClickListener(connectListener)
                                                                    ui.setOnClickListener(SettingsClickListener(this, 4))
                                                                    error.setOnClickListener(SettingsClickListener(this, 5))
                                                                    emoticon.setOnClickListener(SettingsClickListener(this, 6))
                                                                    copy.setOnClickListener(SettingsClickListener(this, 7))
                                                                    diagnostics.setOnClickListener(SettingsClickListener(this, 8))
                                                                    memory.setOnClickListener(SettingsClickListener(this, 9))
                                                                    log.setOnClickListener(SettingsClickListener(this, 10))
                                                                    privacy.setOnClickListener(SettingsClickListener(this, 1))
                                                                    val licenseListener = SettingsClickListener(this, 2)
                                                                    val license: View = binding2.licenseButton as Button
                                                                    license.setOnClickListener(licenseListener)
                                                                    tour.setOnClickListener(SettingsClickListener(this, 3))
                                                                    // The license entry is removed from the layout
                                                                    // (GONE, not just invisible) only for the CN region.
                                                                    if (AppPreferences.getInstance().getAppRegion() == Region.CN) {
                                                                        license.visibility = View.GONE
                                                                    }
                                                                    // A long press on the version label is handled by
                                                                    // LongClickCopyListener.
                                                                    versionText.setOnLongClickListener(LongClickCopyListener(this))
                                                                    return
                                                                }
                                                                missingId = 2131363224
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Shared failure path for every missing required view, including the version label.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onPause() {
        super.onPause()
        val current = disposable
        if (current != null) {
            // Ends the firmware update subscription when the screen leaves the foreground.
            current.dispose()
        }
    }

    override fun topClick(view: View) {
        // Closes the screen whichever view was tapped.
        finish()
    }

    /** The firmware update's bus subscription, kept in [disposable] so onPause ends it. */
    var fwUpdateDisposable: Disposable?
        get() = disposable
        set(value) {
            disposable = value
        }

    /** The app's name and version. */
    fun about() {
        // The title comes from app_name; the first text argument is empty.
        DialogUtils.showMessageDialog(this, "", getString(R.string.app_name), "V 1.6.0 (56)")
    }

    /** Switches the printer's auto power off: off true disables it. */
    fun openAutoPowerOff(off: Boolean) = setOptOut(off)

    /** Sends the auto power off setting again (after a busy sender). */
    fun applyFlag(flag: Boolean) = setOptOut(flag)

    /** Result of the firmware update: done, or the reason it failed. */
    fun onFirmwareUpdateStatus(status: PrinterStatus, error: WeldevikError?, extra: Any?) {
        // The safe call skips clearing when there is no window. Keeping the screen on is no longer
        // needed once a result arrives.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // OK shows the done message; any other status is turned into text by
        // AppContext.errorMessage, together with the firmware error.
        val message = if (status == PrinterStatus.OK) getString(R.string.msg_firmware_update_done)
        else AppContext.errorMessage(this, status, error)
        DialogUtils.showMessageDialog(this, "", "", message)
    }

    /** Result of a settings request to the printer; failures are shown. */
    fun handlePrinterStatus(status: PrinterStatus, info: Any?, extra: Any?) {
        // Reads only the status: OK shows nothing, and any other status shows an error built with
        // no WeldevikError.
        if (status != PrinterStatus.OK) {
            DialogUtils.showMessageDialog(this, "", "", AppContext.errorMessage(this, status, null))
        }
    }

    companion object {
        /**
         * Constant of this companion, set to 0.
         */
        const val DEFAULT_VALUE = 0

        @JvmField
        val clinitTrigger = 0
    }
}
