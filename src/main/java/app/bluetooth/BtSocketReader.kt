package app.bluetooth

import android.bluetooth.BluetoothSocket
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.DataInputStream
import java.io.IOException

/**
 * The streams are opened once here. If opening fails they stay null, and run reports
 * SOCKET_NOT_CONNECTED instead of reading.
 */
class BtSocketReader(private val socket: BluetoothSocket, callback: WeldevikCommandSender?) : Thread() {

    private val input: BufferedInputStream?
    val output: BufferedOutputStream?
    var callback: WeldevikCommandSender?

    init {
        var input: BufferedInputStream? = null
        var output: BufferedOutputStream? = null
        try {
            input = BufferedInputStream(socket.inputStream)
            output = BufferedOutputStream(socket.outputStream)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        this.input = input
        this.output = output
        this.callback = callback
    }

    @Override
    override fun run() {
        val input = input ?: run {
            callback?.onError(BluetoothError.SOCKET_NOT_CONNECTED)
            return
        }
        if (output == null) {
            callback?.onError(BluetoothError.SOCKET_NOT_CONNECTED)
            return
        }

        val buffer = ArrayList<Byte>()
        val communicationBuffer = ByteArray(4000)
        var isRespectedSize = false
        var respectedSize = 0

        // Adds the bytes one at a time and emits each packet once it reaches its declared length.
        // Bytes 2-3 of the packet that follows give that packet's own length, so several packets
        // in one read each come out whole; a packet still short of its length waits for the next
        // read.
        fun collect(bytes: ByteArray) {
            for (b in bytes) {
                buffer.add(b)
                if (buffer.size == 4) respectedSize = ((buffer[2].toInt() and 0xFF) shl 8) or (buffer[3].toInt() and 0xFF)
                if (buffer.size == respectedSize) {
                    callback?.onResponse(buffer.toByteArray())
                    buffer.clear()
                    respectedSize = 0
                }
            }
            isRespectedSize = buffer.isNotEmpty()
        }

        try {
            // The loop ends only through an IOException, which is reported as STREAM_CLOSED.
            while (true) {
                val numRead = input.read(communicationBuffer)

                if (numRead > 0) {
                    // Only the bytes read this time are copied, because the rest of
                    // communicationBuffer holds older data.
                    val responseBytes = communicationBuffer.sliceArray(0..numRead - 1)

                    if (isRespectedSize) {
                        // The packet is still short of its declared length, so keep collecting.
                        if (buffer.size + responseBytes.size < respectedSize) {
                            buffer.addAll(responseBytes.toList())
                        } else if (buffer.size + responseBytes.size == respectedSize) {
                            buffer.addAll(responseBytes.toList())
                            callback?.onResponse(buffer.toByteArray())

                            // The buffer is cleared when the next header arrives.
                            isRespectedSize = false
                        } else {

                            // The chunk runs past the declared length: the packet is completed
                            // and the bytes after it start the next one.
                            collect(responseBytes)

                        }

                    } else {
                        // bytes 2-3 of the first chunk hold the total packet length
                        val stream = DataInputStream(ByteArrayInputStream(responseBytes))
                        // This skips bytes 0-1. readUnsignedShort reads bytes 2-3 big-endian, so
                        // 0x01,0x00 gives 256. A chunk under 4 bytes throws EOFException, which
                        // ends the loop as STREAM_CLOSED.
                        stream.read(ByteArray(2), 0, 2)
                        respectedSize = stream.readUnsignedShort()

                        // A chunk shorter than the declared size starts accumulation, and a longer
                        // one holds the next packet's start as well. An exact match is delivered
                        // at once.
                        if (respectedSize != responseBytes.size) {
                            buffer.clear()
                            collect(responseBytes)
                        } else {
                            callback?.onResponse(responseBytes)
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            callback?.onError(BluetoothError.STREAM_CLOSED)
        }

    }
}
