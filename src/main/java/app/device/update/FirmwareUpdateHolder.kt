package app.device.update

/**
 * The firmware file being prepared for upload. firmwareData holds the whole file (header, data and
 * check byte; the printer checks it again), offset the number of bytes read. After validation
 * programNumber and waitSeconds come from the header; state holds the error text of a failed step.
 *
 * File layout: "FWDT", program number (u16), seconds the printer needs to restart (u8), data
 * length (u32), data, one check byte; all bytes sum to 0xFF in their low 8 bits.
 */
class FirmwareUpdateHolder(val kind: Int) {
    var state: Any? = null
    var firmwareData: ByteArray = ByteArray(0)
    var offset: Long = 0L
    var programNumber: Int = 0
    var waitSeconds: Int = 0

    val payload: ByteArray
        get() = firmwareData
    val errorMessage: Any?
        get() = state

    /** Checks the file read into firmwareData; false (with state set) when it is not valid. */
    fun validate(): Boolean {
        val data = firmwareData
        if (data.size < 12 || String(data, 0, 4, Charsets.US_ASCII) != MAGIC) {
            state = "not a firmware file"
            return false
        }
        val length = ((data[7].toLong() and 0xFF) shl 24) or ((data[8].toLong() and 0xFF) shl 16) or
            ((data[9].toLong() and 0xFF) shl 8) or (data[10].toLong() and 0xFF)
        if (length != (data.size - 12).toLong()) {
            state = "data length $length does not match file size ${data.size}"
            return false
        }
        if (data.sumOf { it.toInt() and 0xFF } and 0xFF != 0xFF) {
            state = "check byte mismatch"
            return false
        }
        programNumber = ((data[4].toInt() and 0xFF) shl 8) or (data[5].toInt() and 0xFF)
        waitSeconds = data[6].toInt() and 0xFF
        return true
    }

    companion object {
        const val MAGIC = "FWDT"
        const val ASSET = "Firmware/FW_0102.DAT"
    }
}
