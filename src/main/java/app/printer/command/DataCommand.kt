/*
 * Builds a printer command whose payload depends on kind. The byte-array kinds send the mode as a
 * four-byte big-endian int followed by the raw bytes. The function-button form sends one byte for
 * the mode and one for the setting's code. encode() fills payload before handing over to
 * ServicePacket's encode, so that order must stay.
 */
package app.printer.command

import app.collections.ByteListUtils
import app.weldevik.FunctionButtonSetting
import com.google.android.gms.internal.mlkit_vision_text_common.a_2
import packet.ServicePacket
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.Serializable

class DataCommand : ServicePacket {
    override var kind: Int
    val mode: Int
    val value: Serializable

    // Kind 1 is sent as command 11, every other byte-array kind as command 17.
    constructor(mode: Int, kind: Int, value: ByteArray) : super(if (kind == 1) 11 else 17) {
        this.kind = kind
        this.mode = mode
        this.value = value
    }

    /**
     * Fixes kind to 2, so encode takes the two-byte branch.
     */
    constructor(mode: Int, setValue: FunctionButtonSetting) : super(29) {
        this.kind = 2
        a_2.q(mode, "mode")
        this.mode = mode
        this.value = setValue
    }

    override fun encode(): ByteArray {
        when (kind) {
            0 -> {
                val byteArrayOutputStream = ByteArrayOutputStream()
                val dataOutputStream = DataOutputStream(byteArrayOutputStream)
                // DataOutputStream writes the int big-endian, so mode 1 becomes 00 00 00 01 ahead
                // of the bytes.
                dataOutputStream.writeInt(mode)
                dataOutputStream.write(value as ByteArray)
                dataOutputStream.flush()
                payload = byteArrayOutputStream.toByteArray()
            }
            1 -> {
                val byteArrayOutputStream = ByteArrayOutputStream()
                val dataOutputStream = DataOutputStream(byteArrayOutputStream)
                dataOutputStream.writeInt(mode)
                dataOutputStream.write(value as ByteArray)
                dataOutputStream.flush()
                payload = byteArrayOutputStream.toByteArray()
            }
            else -> {
                val list = arrayListOf<Byte>()
                // Modes 1, 2 and 3 are sent as 0, 1 and 2. For example, mode 2 with a setting
                // gives the two bytes 1 and the setting's code.
                when (mode) {
                    1 -> 0
                    2 -> 1
                    3 -> 2
                    else -> throw NullPointerException()
                }.let {
                    list.add(it.toByte())
                }
                list.add((value as FunctionButtonSetting).code)
                payload = ByteListUtils.toByteArray(list)
            }
        }
        return super.encode()
    }
}
