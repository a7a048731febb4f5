/*
 * Runs the settings screen's taps, with the constructor's action number picking the behaviour: the
 * print-mode, print-option, open-source-notice and date-format dialogs, a firmware version check,
 * printer-backed settings, the privacy and about screens, or an external link. Dialog results go
 * back through SettingsDialogCallback, SettingsDateCallback and other listeners bound to the same
 * SettingsActivity. Actions 5 to 8 do nothing unless activity.isClickAllowed(1000) returns true,
 * and actions 5 to 7 also branch on isConnected from android.support.v4.media.a_2.q(). Any action
 * outside 0 to 9 opens the help link.
 */
package app.device.connection

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.jalnetec.state.DialogUtils
import app.bluetooth.WeldevikCommandSender as PrinterCommandSender
import app.crop.DispatchActionListener
import app.imageeditor.ui.ActionTask
import app.imageeditor.ui.CancelClickListener
import app.imageeditor.ui.MultiClickListener
import app.imageeditor.ui.DialogConfigurer as SimpleDialogCallback
import app.dispatch.ComponentHelper as DialogThreeRadioButtonsBinding
import app.dispatch.FilterListener as MultiActionClickListener
import app.dispatch.MultiHolder
import app.logging.Logger2 as AppLogger
import app.preview.TouchBlocker
import app.printer.PrinterStatusBuilder
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.settings.SettingsActivity
import views.ViewLookup as ViewUtils
import compat.ColorCompat
import core.AppContext
import java.io.File

/**
 * Each instance is bound to one action for its lifetime, and the clicked view itself is never
 * read.
 */
class SettingsClickListener(val activity: SettingsActivity, val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                // The array order fixes the meaning of the index: 0 is natural and 1 is rich,
                // which SettingsDialogCallback action 0 turns back into the stored flag by testing
                // position == 1.
                val printModes = arrayOfNulls<String>(2)
                printModes[0] = activity.getString(R.string.print_mode_natural)
                printModes[1] = activity.getString(R.string.print_mode_rich)
                // Preselects the current mode; for example, with the 3D LUT on, the dialog opens
                // with index 1, rich, checked.
                val selectedIndex = if (AppContext.preferenceStore().isThreeDLutOn()) 1 else 0
                DialogUtils.createSelectionDialog(
                    activity,
                    activity.getString(R.string.print_mode_title),
                    activity.getString(R.string.print_mode_message),
                    printModes,
                    activity.getString(R.string.print_mode_confirm),
                    activity.getString(R.string.dialog_title_cancel),
                    SettingsDialogCallback(activity, 0),
                    selectedIndex
                ).show()
            }

            1 -> activity.showPrivacyDialog()
            2 -> {
                // The title feature is requested before setContentView below, because Android
                // rejects window features requested after content is added.
                val addPrintDialog = Dialog(activity, R.style.DialogTheme)
                addPrintDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                addPrintDialog.setCancelable(true)
                val addPrintDialogView =
                    activity.layoutInflater.inflate(R.layout.dialog_three_radio_buttons, null, false)
                // required child views are looked up in order; the first missing one is reported
                fun missingView(id: Int): NullPointerException =
                    NullPointerException(
                        "Missing required view with ID: " + addPrintDialogView.resources.getResourceName(id)
                    )
                // Each lookup throws as soon as a view is absent, so only the first missing id is
                // reported; lookups whose result is discarded, such as layoutButtons, only check
                // that the layout contains the view.
                val btnCancel = ViewUtils.findChildViewById(R.id.btnCancel, addPrintDialogView) as Button?
                    ?: throw missingView(R.id.btnCancel)
                ViewUtils.findChildViewById(R.id.layoutButtons, addPrintDialogView) as LinearLayout?
                    ?: throw missingView(R.id.layoutButtons)
                val btnSubmit = ViewUtils.findChildViewById(R.id.btnSubmit, addPrintDialogView) as Button?
                    ?: throw missingView(R.id.btnSubmit)
                ViewUtils.findChildViewById(R.id.textDescription, addPrintDialogView) as TextView?
                    ?: throw missingView(R.id.textDescription)
                val thirdOptionButton =
                    ViewUtils.findChildViewById(R.id.btnThirdOption, addPrintDialogView) as RadioButton?
                        ?: throw missingView(R.id.btnThirdOption)
                val firstOptionButton =
                    ViewUtils.findChildViewById(R.id.btnFirstOption, addPrintDialogView) as RadioButton?
                        ?: throw missingView(R.id.btnFirstOption)
                val optionsGroup =
                    ViewUtils.findChildViewById(R.id.radioGroupOptions, addPrintDialogView) as RadioGroup?
                        ?: throw missingView(R.id.radioGroupOptions)
                ViewUtils.findChildViewById(R.id.layoutOptions, addPrintDialogView) as LinearLayout?
                    ?: throw missingView(R.id.layoutOptions)
                ViewUtils.findChildViewById(R.id.textTitle, addPrintDialogView) as TextView?
                    ?: throw missingView(R.id.textTitle)
                val secondOptionButton =
                    ViewUtils.findChildViewById(R.id.btnSecondOption, addPrintDialogView) as RadioButton?
                        ?: throw missingView(R.id.btnSecondOption)
                val divider = ViewUtils.findChildViewById(R.id.divider, addPrintDialogView)
                    ?: throw missingView(R.id.divider)
                // Assumes the inflated root is a ConstraintLayout; any other root fails here with
                // ClassCastException.
                val rootLayout = addPrintDialogView as ConstraintLayout
                val dialogBinding = DialogThreeRadioButtonsBinding(
                    rootLayout, btnCancel, btnSubmit, thirdOptionButton,
                    firstOptionButton, optionsGroup, secondOptionButton, divider
                )
                addPrintDialog.setContentView(rootLayout)
                btnCancel.setOnClickListener(DialogCloseListener(addPrintDialog, 0))
                // Only the submit listener receives the binding, so only it can see which option
                // is checked.
                btnSubmit.setOnClickListener(MultiClickListener(dialogBinding, addPrintDialog, activity))
                // The stored ordinal picks the preselected button: 0 checks the first, 2 the
                // second and 3 the third.
                when (AppContext.preferenceStore().getPrintOption().ordinal) {
                    0 -> firstOptionButton.isChecked = true
                    2 -> secondOptionButton.isChecked = true
                    3 -> thirdOptionButton.isChecked = true
                }
                addPrintDialog.show()
            }

            3 -> {
                val ossDialog = Dialog(activity, R.style.DialogTheme)
                // Not cancelable, so back presses and outside taps leave it open; btnOk is the
                // only way out.
                ossDialog.setCancelable(false)
                val ossDialogView = ossDialog.layoutInflater.inflate(R.layout.dialog_oss, null, false)
                // required child views are looked up in order; the first missing one is reported
                fun missingView(id: Int): NullPointerException =
                    NullPointerException(
                        "Missing required view with ID: " + ossDialogView.resources.getResourceName(id)
                    )
                val btnOk = ViewUtils.findChildViewById(R.id.btnOk, ossDialogView) as Button?
                    ?: throw missingView(R.id.btnOk)
                ViewUtils.findChildViewById(R.id.scrollView, ossDialogView) as ScrollView?
                    ?: throw missingView(R.id.scrollView)
                ViewUtils.findChildViewById(R.id.textTitle, ossDialogView) as TextView?
                    ?: throw missingView(R.id.textTitle)
                val webview = ViewUtils.findChildViewById(R.id.webview, ossDialogView) as WebView?
                    ?: throw missingView(R.id.webview)
                ossDialog.setContentView(ossDialogView as ConstraintLayout)
                webview.setOnTouchListener(TouchBlocker(2))
                // With wide viewport and overview mode off, the page is laid out at the web view's
                // own width instead of zoomed out to fit a wider layout.
                webview.settings.setUseWideViewPort(false)
                webview.settings.setLoadWithOverviewMode(false)
                // The page comes from the app's bundled assets, so no network is needed.
                webview.loadUrl("file:///android_asset/OSS.html")
                btnOk.setOnClickListener(DialogCloseListener(ossDialog, 4))
                ossDialog.show()
            }

            4 -> activity.about()
            5 -> if (activity.isClickAllowed(1000)) {
                // The updater is passed to the update-available dialog; its result goes to
                // SettingsDialogCallback action 1.
                val firmwareUpdater = MultiActionClickListener(
                    activity, activity::fwUpdateDisposable, ActionTask(activity, 3),
                    SettingsDialogCallback(activity, 1)
                )
                if (android.support.v4.media.a_2.q().isConnected) {
                    // A null deviceInfo or revision skips every dialog and reaches the error log
                    // below.
                    val fwRevision = PrinterCommandSender.instance.deviceInfo?.fwRevision
                    if (fwRevision != null) {
                        val currentVersion = fwRevision.uppercase()
                        val latestVersion =
                            File("Firmware/FW_0102.DAT").nameWithoutExtension.split("_")[1].uppercase()
                        // versions are compared by their last three hex digits
                        val currentCode = currentVersion.takeLast(3).toLong(16)
                        // Worked example: "FW_0102" splits to "0102", whose last three digits
                        // "102" are 258 in hex. A revision ending in "0FF" gives 255 and leads to
                        // the update dialog; one ending in "102" is equal and leads to the
                        // up-to-date dialog. Non-hex characters there make toLong throw.
                        val latestCode = latestVersion.takeLast(3).toLong(16)
                        if (currentCode < latestCode) {
                            val message = currentVersion + " >>> " + latestVersion + " \n" +
                                activity.getString(R.string.msg_firmware_update_available)
                            DialogUtils.showDialog(
                                activity, null,
                                FirmwareUpdateDialogCallback(
                                    message, activity, firmwareUpdater, currentVersion, latestVersion
                                ),
                                6
                            )
                            // Each return shows exactly one dialog and skips the missing-revision
                            // log.
                            return
                        }
                        // A newer printer revision passes 0 to FirmwareVersionDialogCallback;
                        // equal versions pass 1.
                        if (currentCode > latestCode) {
                            DialogUtils.showDialog(
                                activity, null, FirmwareVersionDialogCallback(activity, currentVersion, 0), 6
                            )
                            return
                        }
                        DialogUtils.showDialog(
                            activity, null, FirmwareVersionDialogCallback(activity, currentVersion, 1), 6
                        )
                        return
                    }
                    AppLogger.error("checkForFirmwareUpdate : weldevikInfo?.fwRevision is not available")
                } else {
                    AppLogger.debug("Device Not Connected")
                    DialogUtils.showDialog(activity, null, SimpleDialogCallback(11), 6)
                }
            }

            6 -> if (activity.isClickAllowed(1000)) {
                if (android.support.v4.media.a_2.q().isConnected) {
                    // SettingsDateCallback action 0 expects a ColorTone and builds the sorted tone
                    // labels.
                    activity.openSetting(SettingsDateCallback(activity, 0))
                } else {
                    // Actions 6 and 7 share this title and connect-printer message when no printer
                    // is connected.
                    val title = activity.getString(R.string.msg_setting_dta_date_not_available)
                    val message = activity.getString(R.string.msg_connect_printer_to_proceed)
                    DialogUtils.showMessageDialog(activity, "", title, message)
                }
            }

            7 -> if (activity.isClickAllowed(1000)) {
                if (!android.support.v4.media.a_2.q().isConnected) {
                    val title = activity.getString(R.string.msg_setting_dta_date_not_available)
                    val message = activity.getString(R.string.msg_connect_printer_to_proceed)
                    DialogUtils.showMessageDialog(activity, "", title, message)
                } else {
                    val callback = SettingsDateCallback(activity, 1)
                    // The pending flag is set before the request is sent, so it is already true
                    // when any response arrives.
                    android.support.v4.media.a_2.q().isRequestPending = true
                    // This mutable Int holder goes to MultiHolder together with
                    // SettingsDateCallback action 1, the branch that takes an Int and builds the
                    // auto power off dialog.
                    val printerStatusData = kotlin.jvm.internal.Ref.IntRef()
                    PrinterCommandSender.instance.sendRequest(
                        PrinterStatusBuilder(1),
                        MultiHolder(
                            activity,
                            5,
                            callback,
                            printerStatusData
                        )
                    )
                }
            }

            8 -> if (activity.isClickAllowed(1000)) {
                val title = activity.getString(R.string.settings_date_format_title)
                val message = activity.getString(R.string.settings_date_format_message)
                // SettingsDateCallback action 2 falls to its else branch, which expects a Dialog
                // and stores the order of the checked button.
                val okCallback = SettingsDateCallback(activity, 2)
                val cancelCallback = CancelClickListener(5)

                val customAlertDialog = Dialog(activity)

                customAlertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
                // Must come before setContentView, which adds content to the window.
                customAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                customAlertDialog.setCancelable(false)
                customAlertDialog.setContentView(R.layout.radio_group_dialog)

                val layoutParams: WindowManager.LayoutParams = WindowManager.LayoutParams()
                // Copying the current attributes keeps every other window setting; only the width
                // changes to MATCH_PARENT.
                layoutParams.copyFrom(customAlertDialog.window?.attributes)
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                customAlertDialog.window?.setAttributes(layoutParams)

                customAlertDialog.findViewById<TextView>(R.id.titleDialog).setText(title)
                customAlertDialog.findViewById<TextView>(R.id.message).setText(message)
                customAlertDialog.findViewById<Button>(R.id.btnSubmit)
                    .setOnClickListener(DispatchActionListener(okCallback, customAlertDialog, 8))
                customAlertDialog.findViewById<Button>(R.id.btnCancel)
                    .setOnClickListener(DispatchActionListener(cancelCallback, customAlertDialog, 9))

                // default selection
                customAlertDialog.findViewById<RadioButton>(R.id.btnYearMonthDay).isChecked = true

                val radioGroup: RadioGroup = customAlertDialog.findViewById(R.id.radioGroup)
                val radioButtonYearMonthDay: RadioButton = radioGroup.findViewById(R.id.btnYearMonthDay)
                val radioButtonDayMonthYear: RadioButton = radioGroup.findViewById(R.id.btnDayMonthYear)

                radioButtonYearMonthDay.setText(R.string.date_format_ymd)
                radioButtonDayMonthYear.setText(R.string.date_format_dmy)
                // create and add new view
                val newRadioButton = RadioButton(activity)
                newRadioButton.setText(R.string.date_format_mdy)


                // A button made in code gets no layout styling, so its text colour and tint are
                // set explicitly.
                newRadioButton.setTextColor(ColorCompat.getColor(activity, R.color.color_text_default))
                newRadioButton.buttonTintList = ColorCompat.getColorStateList(activity, R.color.bt_tint)

                // RadioGroup gives an added RadioButton without an id a generated one, so this
                // button matches neither layout id and SettingsDateCallback stores MDY for it.
                radioGroup.addView(newRadioButton)
                // check preference and mark as selected
                when (AppContext.preferenceStore().getDateOrder().ordinal) {
                    // Overrides the default check above: ordinal 1 selects YMD, 2 selects DMY, and
                    // any other ordinal, including 0, selects the added MDY button.
                    1 -> radioButtonYearMonthDay.isChecked = true
                    2 -> radioButtonDayMonthYear.isChecked = true
                    else -> newRadioButton.isChecked = true
                }

                // show dialog
                customAlertDialog.show()
            }

            9 -> {
                val uri = Uri.parse(activity.getString(R.string.info_link_url))
                try {
                    // If no app handles ACTION_VIEW, startActivity throws; the exception is only
                    // printed, so the tap does nothing.
                    activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            else -> {
                // Covers every action other than 0 to 9, including negatives.
                val uri = Uri.parse(activity.getString(R.string.help_link_url))
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
