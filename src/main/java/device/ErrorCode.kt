/*
 * Maps each printer error code to the WeldevikError state it reports, one state per constant.
 */
package device

import app.weldevik.WeldevikError

/** Error bit of a printer status reply and the printer state it stands for. */
enum class ErrorCode(@JvmField val state: WeldevikError) {
    NO_ERROR(WeldevikError.OK),
    BATTERY_NG_ERROR(WeldevikError.LOW_POWER_ERROR),
    NO_BATTERY_ERROR(WeldevikError.BATTERY_NO_MOUNT_ERROR),
    BATTERY_TEMP_ERROR(WeldevikError.BATTERY_OVERHEAT_ERROR),
    BATTERY_CHARGE_FAULT_ERROR(WeldevikError.BATTERY_CHARGE_FAULT_ERROR),
    FILM_JAMMED_ERROR(WeldevikError.CAMERA_JAMMED_ERROR),
    PRINTER_MECHA_ERROR(WeldevikError.CAMERA_PRINT_FAULT_ERROR),
    DOOR_OPEN_ERROR(WeldevikError.CAMERA_COVER_OPEN_ERROR),
    SW_ABNORMALITY_ERROR(WeldevikError.SW_ABNORMALITY_ERROR),
    HW_ABNORMALITY_ERROR(WeldevikError.HW_ABNORMALITY_ERROR),
    MECHA_ABNORMALITY_ERROR(WeldevikError.MECHA_ABNORMALITY_ERROR),
    /**
     * RESERVED_ERROR has no state of its own and reports WeldevikError.UNKNOWN.
     */
    RESERVED_ERROR(WeldevikError.UNKNOWN)
}
