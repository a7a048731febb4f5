/*
 * Runs one printer request at a time over a Bluetooth link. A caller checks canSend, stores a task
 * in activeRequest and calls beginRequest, which records the callback, sets busy and starts the
 * task. sendCommand encodes a packet, logs a hex dump, arms the response timeout and writes to the
 * link's output stream. onResponse cancels the pending timeout and hands the bytes to the task
 * unless ignoreResponses is set. onComplete clears the task and busy flag before reporting, while
 * onError sets connectionLost, after which every canSend call fails.
 */
package app.bluetooth

import android.bluetooth.BluetoothSocket
import android.os.Handler
import android.os.Looper
import app.camera.net.ClientInfo
import app.dispatch.ConnectionState
import app.weldevik.WeldevikError
import app.weldevik.response.WeldevikResponse
import app.logging.Logger
import packet.ServicePacket
import app.printer.WeldevikInfo
import app.timeout.TimeoutRunnable
import printer.weldevik.WeldevikTask
import java.io.IOException
import kotlin.math.min

abstract class BtCommandBase {
    companion object {
        /**
         * Kept in the companion, so it is shared by every instance; sendCommand reads it each time
         * it arms the timeout.
         */
        var responseTimeoutMs: Long = 15000
    }

    var link: ConnectionState? = null
    var callback: PrinterResultCallback? = null
    var deviceInfo: WeldevikInfo? = null

    var activeRequest: WeldevikTask? = null
    var clientInfo: ClientInfo? = null
    var connectionLost = false
    var busy = false
    var ignoreResponses: Boolean = false
    var responseReceived: Boolean = false

    private val timeoutRunnable = TimeoutRunnable(this)
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Reports the refusal to the callback itself, so a caller given false has nothing more to
     * report. A lost connection is checked before busy, so it wins when both are set.
     */
    fun canSend(callback: PrinterResultCallback): Boolean {
        if (connectionLost) {
            callback.onResult(PrinterStatus.CONNECTION_LOSE, null)
            return false
        }
        if (busy) {
            callback.onResult(PrinterStatus.CONCURRENT_REQUEST, null)
            return false
        }

        return true
    }

    fun sendCommand(packet: ServicePacket) {
        val data = packet.encode()

        // hex dump of the first 31 bytes
        val hex = StringBuilder("[")
        // Dumps at most bytes 0..30. For empty data, min gives -1 and 0..-1 is an empty range, so
        // the log shows "[]". A 3-byte packet 01 02 03 becomes "[01,02,03,]", and the replace
        // trims it to "[01,02,03]".
        for (b in data.slice(0..min(30, data.size - 1))) {
            hex.append(String.format("%02X,", b))
        }
        val dump = hex.append("]").toString().replace(",]", "]")

        Logger.log("<div style='color:blue'><b>REQUEST: ${packet.serviceId.getCommandName()}</b><br/>$dump</div><br/><br/>")

        // Both flags are reset for each command so state from the previous exchange does not carry
        // over.
        ignoreResponses = false
        responseReceived = false

        // Armed before the write, so the timeout stays pending even when link is null or the write
        // fails.
        handler.postDelayed(timeoutRunnable, responseTimeoutMs)

        link?.let { _link ->
            if ((_link.socket as BluetoothSocket).isConnected) {
                val reader = _link.socketReader as BtSocketReader

                try {
                    val output = reader.output ?: throw NullPointerException()
                    output.write(data)
                    output.flush()
                } catch (e: IOException) {
                    e.printStackTrace()
                    reader.callback?.onError(BluetoothError.STREAM_CLOSED)
                }
            } else {
                _link.listener?.onError(BluetoothError.SOCKET_NOT_CONNECTED)
            }
        }
    }

    fun beginRequest(callback: PrinterResultCallback) {
        this.callback = callback
        busy = true
        activeRequest?.start()
    }

    fun onError(error: BluetoothError) {
        Logger.logError(
            "Error: ${when (error) {
                BluetoothError.NO_PAIRED_DEVICES -> "NO_PAIRED_DEVICES"
                BluetoothError.REQUESTED_DEVICE_NOT_PAIRED -> "REQUESTED_DEVICE_NOT_PAIRED"
                BluetoothError.SOCKET_CONNECT_FAILED -> "SOCKET_CONNECT_FAILED"
                BluetoothError.STREAM_CLOSED -> "STREAM_CLOSED"
                BluetoothError.SOCKET_NOT_CONNECTED -> "SOCKET_NOT_CONNECTED"
            }}"
        )
        activeRequest?.onConnectionLost()
        connectionLost = true
    }

    fun onResponse(response: ByteArray) {
        Logger.log(WeldevikResponse(response).toString())
        responseReceived = true

        if (!ignoreResponses) {
            // Clears every pending post on this handler; timeoutRunnable is the only runnable this
            // class posts.
            handler.removeCallbacksAndMessages(null)
            activeRequest?.onResponse(response)
        }
    }

    fun onComplete(status: PrinterStatus, weldevikError: WeldevikError?) {
        Logger.log("Task[${activeRequest?.taskType?.getInfoTypeName()}] Completed, status:[${status.name}], weldevikError:[$weldevikError]")
        // Cleared before the callback runs, so the callback can start a new request without
        // canSend reporting CONCURRENT_REQUEST.
        activeRequest = null
        busy = false
        callback?.onResult(status, weldevikError)
    }

    fun pushCompletion(status: PrinterStatus, weldevikError: WeldevikError?) = onComplete(status, weldevikError)
}
