/*
 * Encodes a light pattern command: a four-byte header of mode code, pattern count, interval and
 * repeat count, followed by three bytes for each pattern entry.
 */
package app.printer.command

import app.ar.tools.StateMapper
import com.google.android.gms.internal.mlkit_vision_text_common.a_2
import packet.ServicePacket
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

class PatternCommand(val patternMode: Int, val interval: Int, val repeatCount: Int, val patterns: ArrayList<Int>) : ServicePacket(24) {
    init {
        a_2.q(patternMode, "patternMode")
    }

    override fun encode(): ByteArray {
        val byteArrayOutputStream = ByteArrayOutputStream()
        val dataOutputStream = DataOutputStream(byteArrayOutputStream)
        dataOutputStream.writeByte(StateMapper.codeOf(patternMode))
        dataOutputStream.writeByte(patterns.size)
        // The interval is sent in tens, so 250 becomes 25. writeByte keeps only the low eight
        // bits, so an interval of 2560 or more, or more than 255 patterns, wraps.
        dataOutputStream.writeByte(interval / 10)
        dataOutputStream.writeByte(repeatCount)
        patterns.forEach {
            // Each int is split into bytes and written from the lowest byte up, so 0x112233 is
            // sent as 33, 22, 11.
            val b = it shr 16 and 0x00FF
            val g = it shr 8 and 0x00FF
            val r = it shr 0 and 0x00FF
            dataOutputStream.writeByte(r)
            dataOutputStream.writeByte(g)
            dataOutputStream.writeByte(b)
        }
        dataOutputStream.flush()
        payload = byteArrayOutputStream.toByteArray()
        return super.encode()
    }
}
