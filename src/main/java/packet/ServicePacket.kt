/*
 * Builds the byte frame for a service request. A frame is the two ASCII bytes "Ab", a big-endian
 * 16-bit length, a group byte, a command byte, the optional payload and a final check byte. The
 * group and command bytes come from serviceId through two lookup tables, and serviceId values
 * outside 1 to 65 throw. The length counts the whole frame: 7 fixed bytes plus the payload. encode
 * overwrites the length field each time it runs.
 */
package packet

import app.collections.ChecksumUtil
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

open class ServicePacket {

    /** Packet variant; 1 for packets built from a service id alone. */
    open var kind: Int = 1
    /**
     * Set once by either constructor; it alone selects the group and command bytes.
     */
    val serviceId: Int
    var payload: ByteArray? = null
    /**
     * Whatever value the constructor gives is replaced by encode with the real frame length.
     */
    var length: Int = 0

    constructor(length: Int, serviceId: Int, kind: Int, payload: ByteArray?) {
        this.kind = kind
        this.payload = payload
        this.length = length
        this.serviceId = serviceId
    }

    /**
     * This form has no payload, so encode produces the 7-byte frame.
     */
    constructor(serviceId: Int) {
        kind = 1
        this.serviceId = serviceId
    }

    open fun encode(): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val dataOutputStream = DataOutputStream(byteArrayOutputStream)
        dataOutputStream.writeBytes("Ab")
        // The 7 fixed bytes are 2 marker, 2 length, group, command and check; a 3-byte payload
        // gives a length of 10.
        length = 7
        val data = payload
        if (data != null) {
            length = 7 + data.size
        }
        // writeShort keeps only the low 16 bits, so a payload over 65528 bytes would wrap the
        // length.
        dataOutputStream.writeShort(length)
        // group byte of the service
        val group = when (serviceId) {
            // serviceId 1 maps to -1, which writeByte emits as 0xFF. Any serviceId outside 1 to 65
            // throws NullPointerException before the command byte is written.
            1 -> -1
            in 2..5 -> 0
            in 6..9 -> 1
            in 10..15 -> 16
            in 16..22 -> 32
            in 23..32 -> 48
            // Groups 128 and above still fit one byte, since writeByte keeps the low 8 bits; for
            // example, 131 is written as 0x83.
            33, 34 -> 128
            in 35..43 -> 129
            in 44..51 -> 130
            in 52..56 -> 131
            in 57..65 -> 132
            else -> throw NullPointerException()
        }
        dataOutputStream.writeByte(group)
        // command byte inside the group
        val command = when (serviceId) {
            // Example: serviceId 48 gives group 130 and command 32; serviceId 17 gives group 32
            // and command 1.
            1 -> -1
            2, 6, 10, 16, 23, 33, 35, 44, 52, 57 -> 0
            3, 7, 11, 17, 24, 34, 36, 45, 53, 58 -> 1
            4, 8, 12, 18, 25, 37, 46, 54, 59 -> 2
            5, 20, 30, 47 -> 16
            9, 13, 19, 26, 38, 55, 60 -> 3
            14, 21, 31 -> 128
            15, 22, 32 -> 129
            27, 39, 56, 61 -> 4
            28, 41, 63 -> 6
            29, 43, 65 -> 8
            40, 62 -> 5
            42, 64 -> 7
            48 -> 32
            49 -> 33
            50 -> 34
            51 -> 48
            else -> throw NullPointerException()
        }
        dataOutputStream.writeByte(command)
        val body = payload
        if (body != null) {
            dataOutputStream.write(body)
        }
        // This snapshot is taken before the check byte, so the sum covers the marker, length,
        // group, command and payload only.
        val bytes = byteArrayOutputStream.toByteArray()
        // trailing check byte over everything written so far
        dataOutputStream.writeByte((255 - (ChecksumUtil.sum(bytes) and 0xff)) and 0xff)
        dataOutputStream.flush()
        // The second toByteArray includes the check byte that the first snapshot lacked.
        return byteArrayOutputStream.toByteArray()
    }

    /**
     * Kind 1, the value the serviceId-only constructor sets, prints as an empty string; other
     * kinds use Object's default text.
     */
    override fun toString(): String {
        return when (kind) {
            1 -> ""
            else -> super.toString()
        }
    }
}
