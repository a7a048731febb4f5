package app.weldevik

import java.io.Serializable

/** Action of the printer's function button, with its code on the wire. */
enum class FunctionButtonSetting(val code: Byte) : Serializable {
    NO_ACTION(0),
    RE_PRINT(1),
    RESERVED(-1)
}
