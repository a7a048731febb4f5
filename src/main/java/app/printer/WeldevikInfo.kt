/*
 * Holds a device's capability mask, info-block version numbers and identity strings, all null
 * until a caller assigns them. Four flag properties each test one bit of supportFuncInfo: bit 0
 * print, bit 1 live view, bit 2 URL upload and bit 3 frame set. toString also tests bit 4 and
 * prints a numbered multi-line dump of the fields. A null supportFuncInfo makes every flag false.
 */
package app.printer

class WeldevikInfo {
    /**
     * This is the bit mask that the availability properties and toString decode.
     */
    var supportFuncInfo: Byte? = null
    var deviceInfoVersion: Int? = null
    var supportImgInfoVersion: Int? = null
    var batteryInfoVersion: Int? = null
    var printerFuncInfoVersion: Int? = null
    var printerHistoryInfoVersion: Int? = null
    var cameraFuncInfoVersion: Int? = null
    var cameraHistoryInfoVersion: Int? = null
    var manufacturerName: String? = null
    var modelNumber: String? = null
    var serialNumber: String? = null
    var hwRevision: String? = null
    var fwRevision: String? = null
    var swRevision: String? = null
    var extraFlagsA: Byte? = null
    var extraFlagsB: Byte? = null
    var extraInfoVersion: Int? = null
    var printOptionFlags: Byte? = null
    /**
     * In Kotlin the infix and binds tighter than >=, so this reads (mask bits) >= bit, which for a
     * single bit is true only when it is set; for 0x05 print and URL upload are true while live
     * view and frame set are false. Sign extension in toLong does not affect these low bits.
     */
    val isPrintFunctionAvailable: Boolean
        get() = supportFuncInfo?.toLong()
            ?.let { it and (0x01L shl 0) >= (0x01.toLong() shl 0) }
            ?: false

    val isFrameSetAvailable: Boolean
        get() = supportFuncInfo?.toLong()
            ?.let { it and (0x01L shl 3) >= (0x01.toLong() shl 3) }
            ?: false

    val isLiveViewAvailable: Boolean
        get() = supportFuncInfo?.toLong()
            ?.let { it and (0x01L shl 1) >= (0x01.toLong() shl 1) }
            ?: false

    val isUrlUploadAvailable: Boolean
        get() = supportFuncInfo?.toLong()
            ?.let { it and (0x01L shl 2) >= (0x01.toLong() shl 2) }
            ?: false

    /**
     * Null fields print as the text null, so model A1 with no serial gives "A1-null".
     */
    fun getModelAndSerial(): String {
        return "$modelNumber-$serialNumber"
    }

    /**
     * Returns the same string as getModelAndSerial.
     */
    fun modelAndSerial(): String = getModelAndSerial()

    override fun toString(): String {
        val stringBuilder = StringBuilder("")
            .append("\nWeldevik Info")
            .append("\n-----------------------------------")
            .append("\n1.SupportFuncInfo              : " + String.format("%02X ", supportFuncInfo))
            .append("\n    1.1 PrintFunctionAvailable : $isPrintFunctionAvailable")
            .append("\n    1.2 LiveViewAvailable      : $isLiveViewAvailable")
            .append("\n    1.3 UrlUploadAvailable     : $isUrlUploadAvailable")
            .append("\n    1.4 FrameSetAvailable      : $isFrameSetAvailable")
            .append(
                "\n    1.5 CameraLogAvailable     : " + (supportFuncInfo?.toLong()
                    ?.let { it and (0x01L shl 4) >= (0x01.toLong() shl 4) } ?: false)
            )
            .append("\n2.DeviceInfoVersion            : $deviceInfoVersion")
            .append("\n3.SupportImgInfoVersion        : $supportImgInfoVersion")
            .append("\n4.BatteryInfoVersion           : $batteryInfoVersion")
            .append("\n5.PrinterFuncInfoVersion       : $printerFuncInfoVersion")
            .append("\n6.PrinterHistoryInfoVersion    : $printerHistoryInfoVersion")
            .append("\n7.CameraFuncInfoVersion        : $cameraFuncInfoVersion")
            .append("\n8.CameraHistoryInfoVersion     : $cameraHistoryInfoVersion")
            .append("\n9.ManufacturerName  : $manufacturerName")
            .append("\n10.ModelNumber      : $modelNumber")
            .append("\n11.SerialNumber     : $serialNumber")
            .append("\n12.HwRevision       : $hwRevision")
            .append("\n13.FwRevision       : $fwRevision")
            .append("\n14.SwRevision       : $swRevision")
        return stringBuilder.toString()
    }
}
