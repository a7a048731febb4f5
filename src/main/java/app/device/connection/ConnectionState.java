/*
 * Three connection states, from not connected through connecting to connected.
 */
package app.device.connection;

public enum ConnectionState {
    NOT_CONNECTED,
    CONNECTING,
    CONNECTED;
}
