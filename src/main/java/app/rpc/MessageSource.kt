package app.rpc

/** A message stream that knows how many bytes it still holds. */
interface MessageSource {
    fun available(): Int
}
