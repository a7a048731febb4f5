package com.elsadex.instaxsquarelink.ui.settings

import android.app.AlertDialog
import android.app.Dialog
import android.os.Looper
import android.widget.Button
import android.widget.RadioButton
import app.device.connection.ColorTone
import app.device.connection.SettingsDialogCallback
import app.jalnetec.display.DateOrder
import app.prefs.PreferenceStore
import bluetooth.service.BluetoothService
import bluetooth.service.StandInPrinterLink
import com.elsadex.instaxsquarelink.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import printer.standin.PrinterStandIn

/** Settings items that talk to the printer (stand-in) or store a choice. */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private fun connectedSettings(configure: PrinterStandIn.() -> Unit = {}): Pair<SettingsActivity, PrinterStandIn> {
        val (device, printer) = StandInPrinterLink.attach(configure)
        val service = BluetoothService.instance
        service.btcService.listener = service
        service.btcService.connect(device)
        StandInPrinterLink.await { service.printerInfo != null }
        // The screen's buttons ignore taps within a second of the last one (the clock starts at 0).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return Robolectric.buildActivity(SettingsActivity::class.java).setup().get() to printer
    }

    @Test
    fun firmwareUpdateSendsTheBundledFileToThePrinter() {
        val (activity, printer) = connectedSettings()
        activity.binding.errorButton.performClick()
        // "0101 >>> 0102": the printer is older than the bundled file.
        val question = ShadowAlertDialog.getLatestAlertDialog()
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        StandInPrinterLink.await { printer.fwRevision == "0102" }

        val file = RuntimeEnvironment.getApplication().assets.open("Firmware/FW_0102.DAT").use { it.readBytes() }
        assertEquals(file.size, printer.firmwareSize)
        assertArrayEquals(file, printer.firmware.toByteArray().copyOf(file.size))
        assertEquals(0x0102, printer.firmwareProgram)
        StandInPrinterLink.await { PreferenceStore.instance.preferences.getInt("fwUpdatedProgramNumber", -1) == 0x0102 }
    }

    @Test
    fun powerButtonLightColourIsSentToThePrinter() {
        val (activity, printer) = connectedSettings()
        SettingsDialogCallback(activity, 3).invoke(2, Dialog(activity))
        StandInPrinterLink.await { printer.ledPattern == ColorTone.COOL.code }
        StandInPrinterLink.await { !BluetoothService.instance.stopped }
    }

    @Test
    fun dateFormatChoiceIsStored() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        activity.binding.diagnosticsButton.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RadioButton>(R.id.btnDayMonthYear).isChecked = true
        dialog.findViewById<Button>(R.id.btnSubmit).performClick()

        assertEquals(DateOrder.DMY, PreferenceStore.instance.datePreference)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun richPrintModeIsStoredButTheColourTableIsRefused() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val dialog = Dialog(activity).apply { show() }
        // Position 1 is "rich".
        SettingsDialogCallback(activity, 0).invoke(1, dialog)

        assertTrue(PreferenceStore.instance.is3dLutOn())
        assertFalse(dialog.isShowing)
        // No licence key exists, so the 3D colour table never loads.
        assertFalse(app.jalnetec.state.ThreeDLutHandler.lutLazy.value.isLoaded)
    }
}
