package app.bluetooth

/** Failure of the Bluetooth link (connect, socket or stream). */
enum class BluetoothError {
    NO_PAIRED_DEVICES,
    REQUESTED_DEVICE_NOT_PAIRED,
    SOCKET_CONNECT_FAILED,
    STREAM_CLOSED,
    SOCKET_NOT_CONNECTED
}
