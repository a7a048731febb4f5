package imaging

/**
 * The magic bytes a file format starts with.
 */
class ByteSignature(vararg val bytes: Byte)
