package com.elsadex.instaxsquarelink.ui.settings

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.device.connection.ConnectionState
import bluetooth.service.BluetoothService
import bluetooth.service.StandInPrinterLink
import com.elsadex.instaxsquarelink.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The pairing screen: a found printer is listed and connected through its row's button. */
@RunWith(RobolectricTestRunner::class)
class BluetoothConnectionActivityTest {
    @Test
    fun foundPrinterIsListedAndConnectedFromItsRow() {
        val (device, printer) = StandInPrinterLink.attach()
        val activity = Robolectric.buildActivity(BluetoothConnectionActivity::class.java).setup().get()

        // Discovery reports the printer.
        RuntimeEnvironment.getApplication().sendBroadcast(
            Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
        )
        // The broadcast is handled asynchronously, so the list is polled until its adapter holds
        // exactly one item before any row is read.
        StandInPrinterLink.await { activity.binding.devices.adapter!!.itemCount == 1 }
        val list = activity.binding.devices
        // A RecyclerView creates no child views until it is measured and laid out; the fixed 1080
        // by 1920 size gives it room, so getChildAt(0) returns the first row instead of null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val row = list.getChildAt(0)
        // The name is compared exactly, trailing space included.
        assertEquals("WELDEVIK-5 ", row.findViewById<TextView>(R.id.device_name).text.toString())

        row.findViewById<Button>(R.id.device_button).performClick()
        // Waiting until printerInfo is set means the assertions below run against a finished
        // connection, not one still in progress.
        StandInPrinterLink.await { BluetoothService.instance.printerInfo != null }

        assertEquals(ConnectionState.CONNECTED, activity.connectionState)
        assertTrue(BluetoothService.instance.connected)
        assertEquals(StandInPrinterLink.ADDRESS, BluetoothService.instance.deviceInfo!!.second)
        assertTrue(printer.requests.isNotEmpty())
    }
}
