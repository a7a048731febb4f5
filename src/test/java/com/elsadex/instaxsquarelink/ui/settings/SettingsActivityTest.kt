package com.elsadex.instaxsquarelink.ui.settings

import analytics.tracking.AnalyticsTracker
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.DocumentsContract
import android.webkit.WebView
import android.widget.Button
import android.widget.RadioButton
import app.api.StandIn
import app.common.DeviceAddress
import app.device.connection.ColorTone
import app.device.connection.SettingsDialogCallback
import app.jalnetec.display.DateOrder
import app.jalnetec.display.Region
import app.bluetooth.WeldevikCommandSender
import app.prefs.PreferenceStore
import bluetooth.service.BluetoothService
import bluetooth.service.StandInPrinterLink
import com.elsadex.instaxsquarelink.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.time.Duration
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import printer.standin.PrinterStandIn
import repository.AppRepository

/** Settings items that talk to the printer (stand-in) or store a choice. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private fun connectedSettings(configure: PrinterStandIn.() -> Unit = {}): Pair<SettingsActivity, PrinterStandIn> {
        val (device, printer) = StandInPrinterLink.attach(configure)
        val service = BluetoothService.instance
        // As the app starts: it reconnects the printer it used last.
        PreferenceStore.instance.lastConnectedDevice = DeviceAddress(device.name, device.address)
        service.startService()
        // The screen must open with the connection already complete, so this waits until the
        // service has read the printer's info.
        StandInPrinterLink.await { service.printerInfo != null }
        // The screen's buttons ignore taps within a second of the last one (the clock starts at 0).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The activity is built only after the connection and the clock advance, so it sees a
        // connected printer and its first tap is accepted.
        return Robolectric.buildActivity(SettingsActivity::class.java).setup().get() to printer
    }

    @Test
    fun firmwareUpdateSendsTheBundledFileAndTheRestartedPrinterReportsTheNewVersion() {
        val (activity, printer) = connectedSettings()
        // The firmware item compares the printer's version with the bundled file and asks before
        // updating.
        activity.binding.errorButton.performClick()
        // "0101 >>> 0102": the printer is older than the bundled file.
        val question = ShadowAlertDialog.getLatestAlertDialog()
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StandInPrinterLink.await { printer.fwRevision == "0102" }

        val file = RuntimeEnvironment.getApplication().assets.open("Firmware/FW_0102.DAT").use { it.readBytes() }
        assertEquals(file.size, printer.firmwareSize)
        // The received buffer may hold more bytes than the file, so it is cut to the file's length
        // before the byte-for-byte comparison; the size check above covers the length itself.
        assertArrayEquals(file, printer.firmware.toByteArray().copyOf(file.size))
        // The program number matches the file's version digits read as hex, 0102 giving 0x0102.
        assertEquals(0x0102, printer.firmwareProgram)
        // The printer restarts; the app reconnects, reads the new version and says so.
        val done = activity.getString(R.string.msg_firmware_update_done)
        // The completion message arrives in a later dialog once the printer has reconnected; the
        // latest dialog is polled, and ?.let treats "no dialog yet" as not done.
        StandInPrinterLink.await { ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message?.toString() == done } == true }
        activity.binding.errorButton.performClick()
        // A second firmware check now reports the new version and the "latest" message on the line
        // below it.
        assertEquals("0102\n" + activity.getString(R.string.msg_firmware_latest), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun powerButtonLightColourIsSentToThePrinter() {
        val (activity, printer) = connectedSettings()
        SettingsDialogCallback(activity, 3).invoke(2, Dialog(activity))
        StandInPrinterLink.await { printer.ledPattern == ColorTone.COOL.code }
        // The service must still be running after the write, not stopped by it.
        StandInPrinterLink.await { !BluetoothService.instance.stopped }
    }

    @Test
    fun dateFormatChoiceIsStored() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // No printer is needed here; the clock is still moved past the tap guard so the button
        // responds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        activity.binding.diagnosticsButton.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RadioButton>(R.id.btnDayMonthYear).isChecked = true
        dialog.findViewById<Button>(R.id.btnSubmit).performClick()

        // The stored preference is checked, and also that submitting closes the dialog.
        assertEquals(DateOrder.DMY, PreferenceStore.instance.datePreference)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun richPrintModeIsStoredButTheColourTableIsRefused() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // The dialog is shown first so that its dismissal by the callback can be checked.
        val dialog = Dialog(activity).apply { show() }
        // Position 1 is "rich".
        SettingsDialogCallback(activity, 0).invoke(1, dialog)

        assertTrue(PreferenceStore.instance.is3dLutOn())
        assertFalse(dialog.isShowing)
        // No licence key exists, so the 3D colour table is refused with the licence error and never loads.
        val until = System.currentTimeMillis() + 10_000
        fun refused() = ShadowLog.getLogs().any { it.msg.contains("err code: 2502") }
        while (!refused() && System.currentTimeMillis() < until) Thread.sleep(20)
        assertTrue(refused())
        // The handler is a singleton, so it is the same instance the settings callback tried to
        // load.
        val handler = app.jalnetec.state.ThreeDLutHandler.getInstance()
        assertFalse(handler.isLoaded)
        // Nothing can be applied at print time either.
        assertThrows(IllegalStateException::class.java) { handler.applyLut(activity, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)) }
    }

    @Test
    fun privacyConsentIsSentToTheServerAndStored() {
        // The server is stopped in finally so that a failed assertion does not leave it running
        // into later tests.
        val server = StandIn.start()
        try {
            // The server records consent per phone, and "phone-1" is the key read back below.
            StandIn.actAs("phone-1")
            val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
            activity.binding.privacyButton.performClick()
            val dialog = ShadowDialog.getLatestDialog()
            val page = shadowOf(dialog.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
            // The page comes from the OTHER region folder here, unlike the EU folder loaded after
            // the usage area is set to EU.
            assertTrue(page, page.startsWith("file:///android_asset/fg_terms_of_use/privacy_policy/OTHER/"))
            // The dialog opens with "disagree" selected, matching the stored consent of false.
            assertTrue(dialog.findViewById<RadioButton>(R.id.disagree_radio).isChecked)
            dialog.findViewById<RadioButton>(R.id.agree_radio).isChecked = true
            dialog.findViewById<Button>(R.id.btn_ok).performClick()

            // Storing the consent and sending it to the server happen asynchronously, so the
            // stored flag is awaited before either is checked.
            StandIn.waitFor { PreferenceStore.instance.isAnalyticsEnabled }
            assertTrue(PreferenceStore.instance.isAnalyticsEnabled)
            assertEquals(true, server.analyticsStatus["phone-1"]!!["analyticsStatus"])
            assertFalse(dialog.isShowing)
        } finally {
            StandIn.stop(server)
        }
    }

    @Test
    fun withdrawnConsentIsSentStoredAndStopsCollection() {
        val server = StandIn.start()
        try {
            val prefs = PreferenceStore.instance
            // The EU region with consent already given is the state in which withdrawing is
            // meaningful.
            prefs.appRegion = Region.EU
            StandIn.actAs("phone-1")
            prefs.isAnalyticsEnabled = true
            val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
            // Collecting, as after the consent given in the EU.
            AnalyticsTracker.instance.setup(activity, true)
            activity.binding.privacyButton.performClick()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<RadioButton>(R.id.disagree_radio).isChecked = true
            dialog.findViewById<Button>(R.id.btn_ok).performClick()

            StandIn.waitFor { !prefs.isAnalyticsEnabled }
            assertEquals(false, server.analyticsStatus["phone-1"]!!["analyticsStatus"])
            // The refusal is also logged as an app event: the last settings_privacy event carries
            // data_collection = "no".
            val refusal = AppRepository.instance.events.last { it.first == "settings_privacy" }
            assertEquals("no", refusal.second.values["data_collection"])
            // A second later analytics is set up again from the stored refusal.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertFalse(AnalyticsTracker.instance.enabled)
            // After the re-setup, both the tracker and the stored flag stay off.
            assertFalse(prefs.isAnalyticsEnabled)
            assertFalse(dialog.isShowing)
        } finally {
            StandIn.stop(server)
        }
    }

    @Test
    fun privacyDialogCancelClosesItAndKeepsTheChoice() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        activity.binding.privacyButton.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RadioButton>(R.id.agree_radio).isChecked = true
        // Cancel discards the checked "agree", so the stored consent keeps its default of false.
        dialog.findViewById<Button>(R.id.btn_cancel).performClick()

        assertFalse(dialog.isShowing)
        assertFalse(PreferenceStore.instance.isAnalyticsEnabled)
    }

    @Test
    fun usageAreaChangeReinitialisesAnalyticsRegistersThePhoneAndAsksPrivacyAgain() {
        // Consent is stored before the screen opens, so it is there when the area changes.
        PreferenceStore.instance.isAnalyticsEnabled = true
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        activity.binding.licenseButton.performClick()
        val areas = ShadowDialog.getLatestDialog()
        // WW is preselected; the third option is EU.
        assertTrue(areas.findViewById<RadioButton>(R.id.btnFirstOption).isChecked) // WW
        areas.findViewById<RadioButton>(R.id.btnThirdOption).isChecked = true // EU
        areas.findViewById<Button>(R.id.btnSubmit).performClick()

        val prefs = PreferenceStore.instance
        assertEquals(Region.EU, prefs.appRegion)
        // The consent given stays: in the EU the tracker collects again, for the phone registered anew.
        assertTrue(AnalyticsTracker.instance.enabled)
        // The tracker's user id must equal the phone id stored by the new registration.
        assertEquals(prefs.smartPhoneId!!, AnalyticsTracker.instance.userId)
        val privacy = ShadowDialog.getLatestDialog()
        // Submitting the area closes its dialog and opens a different one, the privacy dialog, on
        // the new region's page.
        assertTrue(privacy !== areas && privacy.isShowing && !areas.isShowing)
        val page = shadowOf(privacy.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
        assertTrue(page, page.startsWith("file:///android_asset/fg_terms_of_use/privacy_policy/EU/"))
    }

    @Test
    fun ossPageAboutAndLinksOpen() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        activity.binding.tourButton.performClick()
        val oss = ShadowDialog.getLatestDialog()
        // The OSS item loads the bundled HTML page into its web view.
        assertEquals("file:///android_asset/OSS.html", shadowOf(oss.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        // Opening the asset throws if the file is not packaged, so this proves the page exists.
        activity.assets.open("OSS.html").close()
        oss.findViewById<Button>(R.id.btnOk).performClick()
        assertFalse(oss.isShowing)

        activity.binding.uiButton.performClick()
        val about = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(activity.getString(R.string.app_name), about.title)
        // The about dialog shows the app name as title and the version text as message.
        assertEquals("V 1.6.0 (56)", about.message)

        activity.binding.memoryButton.performClick()
        // nextStartedActivity removes the intent it returns, so the next check sees the help
        // link's intent and not this one.
        assertEquals(activity.getString(R.string.info_link_url), shadowOf(activity).nextStartedActivity.dataString)
        activity.binding.logButton.performClick()
        assertEquals(activity.getString(R.string.help_link_url), shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun autoPowerOffIsReadFromAndSetOnThePrinter() {
        val (activity, printer) = connectedSettings { settings[0] = 5 }
        val title = activity.getString(R.string.auto_power_off)

        /** Opens the dialog as read from the printer, checks its choice, picks [choice] (0 on, 1 off) and waits for the write. */
        fun choose(shown: Int, choice: Int) {
            // The previous dialog is kept so that the wait below can recognise a newly opened one.
            val before = ShadowAlertDialog.getLatestAlertDialog()
            // The button ignores taps within a second of the last one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            activity.binding.copyButton.performClick()
            // The dialog opens only after the value has been read from the printer, so this waits
            // for a new dialog carrying the auto power-off title.
            StandInPrinterLink.await { ShadowAlertDialog.getLatestAlertDialog()?.let { it !== before && shadowOf(it).title == title } == true }
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            // The preselected item reflects the printer's value: 0 for a non-zero time ("on") and
            // 1 for zero ("off").
            assertEquals(shown, dialog.listView.checkedItemPosition)
            shadowOf(dialog).clickOnItem(choice)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Done once settings[0] is zero exactly when "off" was picked, and the command sender
            // is idle so that the next open is not queued behind it.
            StandInPrinterLink.await { (printer.settings[0] == 0) == (choice == 1) && !WeldevikCommandSender.instance.busy }
            assertFalse(dialog.isShowing)
        }
        // The printer's power-off time of 5 shows as "on"; the user turns it off, then on again, and each reads back.
        choose(0, 1)
        choose(1, 0)
        assertEquals(5, printer.settings[0])
        // The restored value reads back as "on".
        choose(0, 1)
    }

    @Test
    fun logExportCopiesTodaysLogIntoThePickedFolder() {
        // Without a printer, the firmware check below fails and writes to the log.
        StandInPrinterLink.reset()
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // A firmware check without a printer writes "Device Not Connected" to the log.
        activity.binding.errorButton.performClick()
        // The picked folder is served by PickedFolder under the authority "picked".
        Robolectric.setupContentProvider(PickedFolder::class.java, "picked")
        val exported = ByteArrayOutputStream()
        // The log file's document URI, as PickedFolder returns it, is routed to an in-memory
        // stream so that the export can be read back.
        shadowOf(activity.contentResolver).registerOutputStream(Uri.parse("content://picked/document/log.html"), exported)

        val folder = DocumentsContract.buildTreeDocumentUri("picked", "logs")
        // The picked tree URI is delivered as the result for request code 127, which starts the
        // export into that folder.
        shadowOf(activity).callOnActivityResult(127, Activity.RESULT_OK, Intent().setData(folder))
        // The exported text is passed as the failure message, so a mismatch shows what was
        // written.
        assertTrue(exported.toString(), exported.toString().contains("Device Not Connected"))
    }

    @Test
    fun itemsAreLabelledWithWhatTheyOpenAndConsentChoicesWithTheirAnswer() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val b = activity.binding
        val labels = mapOf(
            b.privacyButton to R.string.privacy_link_text_alt, b.licenseButton to R.string.core_usage_title,
            b.tourButton to R.string.settings_oss, b.uiButton to R.string.settings_about,
            b.errorButton to R.string.settings_firmware, b.emoticonButton to R.string.settings_power_light,
            b.copyButton to R.string.auto_power_off, b.diagnosticsButton to R.string.settings_date_format_title,
            b.memoryButton to R.string.settings_info, b.logButton to R.string.guidance_title,
        )
        // Every button's text must equal the string resource of the item it opens.
        for ((button, label) in labels) assertEquals(activity.getString(label), button.text.toString())
        b.privacyButton.performClick()
        val consent = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.core_privacy_agree), consent.findViewById<RadioButton>(R.id.agree_radio).text.toString())
        assertEquals(activity.getString(R.string.core_privacy_disagree), consent.findViewById<RadioButton>(R.id.disagree_radio).text.toString())
    }

}

/** The folder picked for the log export (a document tree): each new document is named by its file. */
class PickedFolder : ContentProvider() {
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle = Bundle().apply {
        val name = extras!!.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME)
        putParcelable("uri", Uri.parse("content://picked/document/$name"))
    }

    /**
     * The remaining members are inert: queries and types return null, and changes report zero
     * rows.
     */
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}
