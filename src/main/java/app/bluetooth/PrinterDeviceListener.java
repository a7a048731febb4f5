/*
 * Callback contract for printer Bluetooth events: auto-connect, device list changes, status codes,
 * each found device with its connection state, and the connection lifecycle.
 */
package app.bluetooth;

import android.bluetooth.BluetoothDevice;

import app.dispatch.ConnectionState;

public interface PrinterDeviceListener {
     void onAutoConnect();

     void onDevicesChanged();

     void onStatus(BluetoothError code);

     void onDeviceFound(BluetoothDevice device, ConnectionState state);

     void onConnected();

     void onDisconnected();

     void onError();

     void onReady();

     void onFinish();
}
