/*
 * Keeps no state: each call passes straight to WeldevikAnalytics.instance, and the private
 * constructor leaves the companion instance as the only one.
 */
package app.bluetooth

import analytics.ConnectionEvent
import analytics.WeldevikAnalytics

/** Records Bluetooth connection failures and losses in the analytics. */
class ConnectionTracker private constructor() {
    fun recordError(code: Int) = WeldevikAnalytics.instance.logBluetoothConnectFailure(code)

    fun recordEvent(event: ConnectionEvent) = WeldevikAnalytics.instance.logBluetoothDisconnect(event)

    companion object {
        @JvmField
        val instance = ConnectionTracker()
    }
}
