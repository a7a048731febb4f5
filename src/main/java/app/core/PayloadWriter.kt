package app.core

import app.rpc.StreamOption
import app.stream.MessageStream

/** Writes the one message of a request stream; nothing is sent before [close]. */
interface PayloadWriter {
    fun setMaxSize(maxSize: Int)

    fun writePayload(message: MessageStream)

    fun flush()

    fun close()

    fun setOption(option: StreamOption): PayloadWriter

    fun isClosed(): Boolean
}

/** The transport a request stream is written to. */
typealias StreamBase = app.transport.TransportStream
