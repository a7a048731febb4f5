package app.stream

/** The serialized message of a request. */
typealias MessageStream = java.io.InputStream
