package app.transport

import app.rpc.RequestHeaders

/** Where a request is sent: its headers together with the message bytes. */
interface TransportStream {
    val sink: Sink

    interface Sink {
        fun writeHeaders(headers: RequestHeaders?, payload: ByteArray)
    }
}
