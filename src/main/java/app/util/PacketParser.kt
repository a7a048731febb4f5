package app.util

import app.bluetooth.BluetoothError
import imaging.ByteSignature
import java.io.DataInputStream
import java.nio.charset.Charset

/**
 * Helpers of the printer reply parsers: the frame length after the two marker bytes, and the
 * message texts built while parsing.
 */
object PacketParser {
    /**
     * The two marker bytes have been read into [marker]; the next two bytes of [input] are the
     * frame length, big-endian and unsigned.
     */
    @JvmStatic
    fun readLength(marker: ByteArray, charset: Charset, input: DataInputStream): Int {
        check(marker.size == 2) { "marker ${String(marker, charset)}" }
        return input.readUnsignedShort()
    }

    @JvmStatic
    fun readPacketLength(marker: ByteArray, charset: Charset, input: DataInputStream): Int = readLength(marker, charset, input)

    @JvmStatic
    fun readSize(marker: ByteArray, charset: Charset, input: DataInputStream): Int = readLength(marker, charset, input)

    @JvmStatic
    fun readPacketSize(marker: ByteArray, charset: Charset, input: DataInputStream): Int = readLength(marker, charset, input)

    @JvmStatic
    fun readDataLength(marker: ByteArray, charset: Charset, input: DataInputStream): Int = readLength(marker, charset, input)

    /** prefix + first + separator + second, e.g. "Unknown service id 48 6". */
    @JvmStatic
    fun concat(prefix: String, first: Any?, second: Any?, separator: Char): String = "$prefix$first$separator$second"

    @JvmStatic
    fun concat(prefix: String?, value: Any?): String = "$prefix$value"

    @JvmStatic
    fun formatMessage(prefix: String, first: Any?, second: Any?, separator: Char): String = concat(prefix, first, second, separator)

    @JvmStatic
    fun formatMessage(prefix: String, value: Any?): String = concat(prefix, value)

    @JvmStatic
    fun formatServiceMessage(prefix: String, first: Any?, second: Any?, separator: Char): String = concat(prefix, first, second, separator)

    @JvmStatic
    fun formatPair(prefix: String, first: Any?, second: Any?, separator: Char): String = concat(prefix, first, second, separator)

    @JvmStatic
    fun formatUnknownService(prefix: String, first: Any?, second: Any?, separator: Char): String = concat(prefix, first, second, separator)

    @JvmStatic
    fun describeIds(prefix: String, first: Any?, second: Any?, separator: Char): String = concat(prefix, first, second, separator)

    @JvmStatic
    fun formatCode(prefix: String, value: Any?): String = concat(prefix, value)

    @JvmStatic
    fun formatResult(prefix: String, value: Any?): String = concat(prefix, value)

    @JvmStatic
    fun formatError(prefix: String?, value: Any?): String = concat(prefix, value)

    @JvmStatic
    fun appendCode(prefix: String?, value: Any?): String = concat(prefix, value)

    @JvmStatic
    fun errorName(error: BluetoothError): String = error.name

    @JvmStatic
    fun parseMessage(prefix: String?, value: Any?): String = concat(prefix, value)

    /** Identifier of a JPEG APP0 segment: "JFIF" and a NUL. */
    @JvmField
    val JfifHeader = ByteSignature(0x4A, 0x46, 0x49, 0x46, 0x00)

    /** The same identifier as some writers store it, "JFIF" and a space. */
    @JvmField
    val JfifHeaderAlt = ByteSignature(0x4A, 0x46, 0x49, 0x46, 0x20)
}
