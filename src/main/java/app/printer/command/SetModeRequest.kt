package app.printer.command

import packet.ServicePacket

/**
 * SUPPORT_FUNCTION_INFO request (service 4) for one kind of printer information: 2 battery,
 * 3 printer status, 4 print history. The payload is that one type byte.
 */
class SetModeRequest(val infoType: Int, kind: Int) : ServicePacket(0, 4, kind, byteArrayOf(infoType.toByte()))
