/*
 * Holds either a parsed printer response packet or a set of font request values, chosen by
 * constructor through mode, and reuses the same nullable fields for both. For a byte packet, the
 * constructor checks size and checksum. It then reads the length, a two-byte service id mapped
 * through serviceIdFor, a result code mapped to WeldevikError and any trailing payload. A failed
 * size, checksum or service-id check fixes status and errorMessage and stops further parsing.
 * toString renders either an HTML snippet with the packet's leading bytes in hex or a
 * FontRequest-style text.
 */
package app.weldevik.response

import android.util.Base64
import app.bluetooth.PrinterStatus
import app.collections.ChecksumUtil
import app.weldevik.WeldevikError
import app.util.PacketParser
import app.text.ParserConfig
import app.text.StringUtils
import printer.weldevik.EffectUtils
import java.io.ByteArrayInputStream
import java.io.DataInputStream

// Mode 0 holds a parsed printer response packet; mode 1 holds font provider request data.
class WeldevikResponse {

    /**
     * 0 for a byte packet, 1 for font request values; toString casts rawData and the other fields
     * according to it.
     */
    val mode: Int
    val rawData: Any
    var serviceId: Int = 0
    var status: Any? = null
    var errorMessage: String? = null
    var resultCode: Any? = null
    var extra: Any? = null

    constructor(data: ByteArray) {
        mode = 0
        rawData = data
        // Defaults are set first, so a failed check leaves serviceId at 1 (unknown) and resultCode
        // at UNKNOWN.
        status = PrinterStatus.OK
        serviceId = 1
        resultCode = WeldevikError.UNKNOWN
        // A packet under 8 bytes is rejected before the checksum is computed; the checksum only
        // passes when its low byte equals 255.
        if (data.size < 8) {
            status = PrinterStatus.INVALID_RESPONSE
            errorMessage = "Response packet size should be >= 8"
        } else if ((ChecksumUtil.computeChecksum(data).toInt() and 0xFF) != 255) {
            status = PrinterStatus.INVALID_CHECKSUM
            errorMessage = "Checksum validation failed"
        }
        // Each stage runs only while status is still OK, so one failure skips all later reads.
        if (status === PrinterStatus.OK) {
            val input = DataInputStream(ByteArrayInputStream(data))
            val lengthBytes = ByteArray(2)
            input.read(lengthBytes, 0, 2)
            // Two bytes are read before readDataLength, which also gets the stream; major and
            // minor are read from wherever it leaves the stream.
            val dataLength = PacketParser.readDataLength(lengthBytes, ParserConfig.lengthField, input)
            val major = input.readUnsignedByte()
            val minor = input.readUnsignedByte()
            serviceId = serviceIdFor(major, minor)
            // serviceIdFor returns 1 for any pair it doesn't know, which marks the response
            // invalid.
            if (serviceId == 1) {
                status = PrinterStatus.INVALID_RESPONSE
                errorMessage = PacketParser.formatServiceMessage("Unknown service id ", major, minor, ' ')
            }
            if (status === PrinterStatus.OK) {
                // One unsigned byte, 0 to 255; codes not listed, such as 3, map to UNKNOWN.
                resultCode = when (input.readUnsignedByte()) {
                    0 -> WeldevikError.OK
                    1 -> WeldevikError.PRINTER_BUSY
                    2 -> WeldevikError.CAMERA_BUSY
                    127 -> WeldevikError.PENDING_RESPONSE
                    128 -> WeldevikError.SID_NOT_SUPPORTED
                    129 -> WeldevikError.PARAMETER_ERROR
                    130 -> WeldevikError.SEQUENCE_ERROR
                    131 -> WeldevikError.OTHER_USED_ERROR
                    132 -> WeldevikError.SECURITY_CODE_ERROR
                    133 -> WeldevikError.TIME_OUT_ERROR
                    144 -> WeldevikError.LOW_POWER_ERROR
                    145 -> WeldevikError.BATTERY_NO_MOUNT_ERROR
                    146 -> WeldevikError.BATTERY_OVERHEAT_ERROR
                    147 -> WeldevikError.BATTERY_CHARGE_FAULT_ERROR
                    160 -> WeldevikError.FIRMWARE_NO_UPDATE_DATA_ERROR
                    161 -> WeldevikError.FIRMWARE_UPDATE_DATA_ERROR
                    162 -> WeldevikError.FIRMWARE_UPDATE_DATA_FAILURE_ERROR
                    163 -> WeldevikError.FIRMWARE_UPDATE_SDCARD_ERROR
                    176 -> WeldevikError.CAMERA_COVER_OPEN_ERROR
                    177 -> WeldevikError.CAMERA_NO_FILM_ERROR
                    178 -> WeldevikError.CAMERA_NO_PAPER_ERROR
                    179 -> WeldevikError.CAMERA_IMAGE_ERROR
                    180 -> WeldevikError.CAMERA_JAMMED_ERROR
                    181 -> WeldevikError.CAMERA_PRINT_FAULT_ERROR
                    192 -> WeldevikError.MEMORY_FULL_ERROR
                    193 -> WeldevikError.POST_VIEW_PRINT_ERROR
                    194 -> WeldevikError.NOW_PRINTING_ERROR
                    240 -> WeldevikError.SW_ABNORMALITY_ERROR
                    241 -> WeldevikError.HW_ABNORMALITY_ERROR
                    242 -> WeldevikError.MECHA_ABNORMALITY_ERROR
                    else -> WeldevikError.UNKNOWN
                }
                // A non-OK code sets status, but parsing continues, so any payload is still read.
                if (resultCode !== WeldevikError.OK) {
                    status = PrinterStatus.WELDEVIK_ERROR
                    errorMessage = PacketParser.formatMessage("Weldevik result code not ok ", resultCode)
                }
                // Payload bytes beyond the 8-byte frame
                if (dataLength > 8) {
                    // Example: a data length of 12 gives a 4-byte extra array; a length of 8 or
                    // less leaves extra null.
                    val extraBytes = ByteArray(dataLength - 8)
                    extra = extraBytes
                    input.read(extraBytes, 0, extraBytes.size)
                }
                // Consumes one more byte after the payload; its value is not kept.
                input.readByte()
            }
        }
    }

    /**
     * Font request form: authority goes into errorMessage, package into status, query into
     * resultCode, certificate lists into extra and 0 into serviceId; rawData joins the first three
     * with dashes.
     */
    constructor(authority: String, packageName: String, query: String?, certificates: List<*>) {
        mode = 1
        rawData = "$authority-$packageName-$query"
        errorMessage = authority
        status = packageName
        resultCode = query
        extra = certificates
        serviceId = 0
    }

    /**
     * Same layout with fixed authority and package strings, the file name as query, no
     * certificates and a fixed integer in serviceId.
     */
    constructor(fileName: String) {
        mode = 1
        rawData = "com.google.android.gms.fonts-com.google.android.gms-$fileName"
        errorMessage = "com.google.android.gms.fonts"
        status = "com.google.android.gms"
        resultCode = fileName
        extra = null
        serviceId = 2130903041
    }

    // Maps the two service id bytes of a response to a command index; 1 means unknown
    private fun serviceIdFor(major: Int, minor: Int): Int {
        // Results rise in table order from 2 to 65; e.g. major 16 with minor 128 gives 14, while
        // major 48 with minor 5 is not listed and gives 1.
        return when (major) {
            0 -> when (minor) {
                0 -> 2
                1 -> 3
                2 -> 4
                16 -> 5
                else -> 1
            }
            1 -> when (minor) {
                0 -> 6
                1 -> 7
                2 -> 8
                3 -> 9
                else -> 1
            }
            16 -> when (minor) {
                0 -> 10
                1 -> 11
                2 -> 12
                3 -> 13
                128 -> 14
                129 -> 15
                else -> 1
            }
            32 -> when (minor) {
                0 -> 16
                1 -> 17
                2 -> 18
                3 -> 19
                16 -> 20
                128 -> 21
                129 -> 22
                else -> 1
            }
            48 -> when (minor) {
                0 -> 23
                1 -> 24
                2 -> 25
                3 -> 26
                4 -> 27
                6 -> 28
                8 -> 29
                16 -> 30
                128 -> 31
                129 -> 32
                else -> 1
            }
            128 -> when (minor) {
                0 -> 33
                1 -> 34
                else -> 1
            }
            129 -> when (minor) {
                0 -> 35
                1 -> 36
                2 -> 37
                3 -> 38
                4 -> 39
                5 -> 40
                6 -> 41
                7 -> 42
                8 -> 43
                else -> 1
            }
            130 -> when (minor) {
                0 -> 44
                1 -> 45
                2 -> 46
                16 -> 47
                32 -> 48
                33 -> 49
                34 -> 50
                48 -> 51
                else -> 1
            }
            131 -> when (minor) {
                0 -> 52
                1 -> 53
                2 -> 54
                3 -> 55
                4 -> 56
                else -> 1
            }
            132 -> when (minor) {
                0 -> 57
                1 -> 58
                2 -> 59
                3 -> 60
                4 -> 61
                5 -> 62
                6 -> 63
                7 -> 64
                8 -> 65
                else -> 1
            }
            else -> 1
        }
    }

    override fun toString(): String {
        return if (mode == 0) {
            val data = rawData as ByteArray
            // Caps the dump at bytes 0 through 30, so 31 bytes at most; an 8-byte packet gives
            // length 7 and all 8 bytes.
            val length = minOf(30, data.size - 1)
            val hexFirstDataBytes = ChecksumUtil.sliceOf(data, 0..length)
            StringBuilder("[").let { builder ->
                for (b in hexFirstDataBytes) {
                    // Each byte is printed as two uppercase hex digits and a comma; %02X on a Byte
                    // formats it as unsigned, so -1 prints FF.
                    builder.append(String.format("%02X,", b))
                }
                // Passes the closed list through StringUtils.replace with ",]" and "]", the pair
                // matching the comma after the last byte.
                StringUtils.replace(builder.append("]").toString(), ",]", "]")
            }.let { "<div style='color:blue'><b>RESPONSE: ${EffectUtils.getCommandName(serviceId)}</b><br/>$it</div><br/><br/>" }
        } else {
            val builder = StringBuilder()
            builder.append(
                "FontRequest {mProviderAuthority: " + errorMessage +
                    ", mProviderPackage: " + (status as String) +
                    ", mQuery: " + (resultCode as String?) +
                    ", mCertificates:"
            )
            var index = 0
            // The outer count is 0 when extra is null, so the file-name constructor lists no
            // certificates; each element must itself be a list of byte arrays.
            while (index < ((extra as List<*>?)?.size ?: 0)) {
                builder.append(" [")
                val list = (extra as List<*>)[index] as List<*>
                var inner = 0
                while (inner < list.size) {
                    builder.append(" \"")
                    // Flag 0 is Base64.DEFAULT, which ends the encoded text with a newline, so a
                    // line break falls inside each pair of quotes.
                    builder.append(Base64.encodeToString(list[inner] as ByteArray, 0))
                    builder.append("\"")
                    inner++
                }
                builder.append(" ]")
                index++
            }
            // serviceId follows the closing brace directly, giving e.g.
            // "mCertificates:}mCertificatesArray: 0" for the first font constructor with an empty
            // list.
            builder.append("}").append("mCertificatesArray: $serviceId").toString()
        }
    }
}
