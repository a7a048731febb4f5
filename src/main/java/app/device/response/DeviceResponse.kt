/*
 * Parses a printer reply frame once, at construction: short or bad-sum frames are rejected,
 * otherwise length, group, command and result code are read in order and the remaining length
 * minus eight bytes become payload. Callers check status; message explains a failure and error
 * holds the code from resultOf.
 */
package app.device.response

import app.bluetooth.PrinterStatus
import app.collections.ChecksumUtil
import app.text.ParserConfig
import app.util.PacketParser
import app.weldevik.WeldevikError
import java.io.ByteArrayInputStream
import java.io.DataInputStream

/**
 * One printer reply frame: "Ab", 16-bit length, service group, command, result code, payload,
 * check byte. status is OK for a well-formed frame whose result code is OK; payload is kept
 * whenever the frame is well-formed.
 */
open class DeviceResponse(val rawBytes: ByteArray) {
    /**
     * Stays OK unless one of the checks below fails; a bad result code alone gives WELDEVIK_ERROR.
     */
    var status: PrinterStatus = PrinterStatus.OK
    /**
     * Left UNKNOWN when the frame is rejected before its result byte is read.
     */
    var error: WeldevikError = WeldevikError.UNKNOWN
    var message: String? = null
    var payload: ByteArray? = null

    /** Service group and command of the frame; -1 when the frame could not be read. */
    var group: Int = -1
    var command: Int = -1

    init {
        // Eight bytes is the smallest frame: marker, length, group, command, result and check byte
        // with no payload.
        if (rawBytes.size < 8) {
            status = PrinterStatus.INVALID_RESPONSE
            message = "Response packet size should be >= 8"
        } else if ((ChecksumUtil.sum(rawBytes) and 0xFF) != 0xFF) {
            status = PrinterStatus.INVALID_CHECKSUM
            message = "Checksum validation failed"
        } else {
            val input = DataInputStream(ByteArrayInputStream(rawBytes))
            val marker = ByteArray(2)
            input.read(marker, 0, 2)
            // The length field counts the whole frame, since the payload size below subtracts the
            // eight fixed bytes.
            val length = PacketParser.readLength(marker, ParserConfig.DEFAULT, input)
            group = input.readUnsignedByte()
            command = input.readUnsignedByte()
            error = resultOf(input.readUnsignedByte())
            // A declared length of 12 in a 12-byte frame gives a 4-byte payload; a length of 8 or
            // less leaves payload null.
            if (length > 8 && length <= rawBytes.size) {
                val body = ByteArray(length - 8)
                input.readFully(body)
                payload = body
            }
            // A length beyond the received bytes marks the frame invalid and takes precedence over
            // a bad result code; payload stays null here.
            if (length > rawBytes.size) {
                status = PrinterStatus.INVALID_RESPONSE
                message = "Response size field exceeds packet size"
            } else if (error != WeldevikError.OK) {
                status = PrinterStatus.WELDEVIK_ERROR
                message = PacketParser.concat("Weldevik result code not ok ", error)
            }
        }
    }

    companion object {
        /** Result code byte of a reply; codes the app does not know give UNKNOWN. */
        @JvmStatic
        fun resultOf(code: Int): WeldevikError = when (code) {
            0 -> WeldevikError.OK
            1 -> WeldevikError.PRINTER_BUSY
            2 -> WeldevikError.CAMERA_BUSY
            0x7F -> WeldevikError.PENDING_RESPONSE
            0x80 -> WeldevikError.SID_NOT_SUPPORTED
            0x81 -> WeldevikError.PARAMETER_ERROR
            0x82 -> WeldevikError.SEQUENCE_ERROR
            0x83 -> WeldevikError.OTHER_USED_ERROR
            0x84 -> WeldevikError.SECURITY_CODE_ERROR
            0x85 -> WeldevikError.TIME_OUT_ERROR
            0x90 -> WeldevikError.LOW_POWER_ERROR
            0x91 -> WeldevikError.BATTERY_NO_MOUNT_ERROR
            0x92 -> WeldevikError.BATTERY_OVERHEAT_ERROR
            0x93 -> WeldevikError.BATTERY_CHARGE_FAULT_ERROR
            0xA0 -> WeldevikError.FIRMWARE_NO_UPDATE_DATA_ERROR
            0xA1 -> WeldevikError.FIRMWARE_UPDATE_DATA_ERROR
            0xA2 -> WeldevikError.FIRMWARE_UPDATE_DATA_FAILURE_ERROR
            0xA3 -> WeldevikError.FIRMWARE_UPDATE_SDCARD_ERROR
            0xB0 -> WeldevikError.CAMERA_COVER_OPEN_ERROR
            0xB1 -> WeldevikError.CAMERA_NO_FILM_ERROR
            0xB2 -> WeldevikError.CAMERA_NO_PAPER_ERROR
            0xB3 -> WeldevikError.CAMERA_IMAGE_ERROR
            0xB4 -> WeldevikError.CAMERA_JAMMED_ERROR
            0xB5 -> WeldevikError.CAMERA_PRINT_FAULT_ERROR
            0xC0 -> WeldevikError.MEMORY_FULL_ERROR
            0xC1 -> WeldevikError.POST_VIEW_PRINT_ERROR
            0xC2 -> WeldevikError.NOW_PRINTING_ERROR
            0xF0 -> WeldevikError.SW_ABNORMALITY_ERROR
            0xF1 -> WeldevikError.HW_ABNORMALITY_ERROR
            0xF2 -> WeldevikError.MECHA_ABNORMALITY_ERROR
            else -> WeldevikError.UNKNOWN
        }
    }
}
