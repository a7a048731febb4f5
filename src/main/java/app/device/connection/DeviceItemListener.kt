package app.device.connection

import android.bluetooth.BluetoothDevice
import android.view.View
import android.widget.Button
import android.widget.TextView
import app.adapter.ItemListener
import app.imageeditor.ui.MultiClickListener
import com.elsadex.instaxsquarelink.R
import com.elsadex.instaxsquarelink.ui.settings.BluetoothConnectionActivity

/**
 * Kind 0: a row of the pairing screen's printer list (layout item_section_devices): the printer's
 * name and a button that connects to it, or disconnects it when it is the connected printer.
 */
class DeviceItemListener(private val activity: BluetoothConnectionActivity, private val kind: Int) : ItemListener {
    override fun onItemClick(position: Int, view: View, item: Any?) {
        val device = item as BluetoothDevice
        val service = activity.connectionManager
        view.findViewById<TextView>(R.id.device_name).text = device.name?.replace("(ANDROID)", "")
        val button = view.findViewById<Button>(R.id.device_button)
        val isConnected = service.connected && service.deviceInfo?.second == device.address
        button.setText(if (isConnected) R.string.disconnect else R.string.connect)
        button.setOnClickListener(MultiClickListener(activity, device, button, 1))
    }

    override fun onItemSelected(position: Int) {
        activity.selectedDevice = activity.connectionManager.btcService.foundDevices[position]
    }
}
