package app.text

import java.nio.charset.Charset

/** Character set used to read text out of streams and frame headers. */
object ParserConfig {
    @JvmField
    val UTF_8: Charset = Charsets.UTF_8

    @JvmField
    val charset: Charset = UTF_8

    @JvmField
    val DEFAULT: Charset = UTF_8

    @JvmField
    val defaultConfig: Charset = UTF_8

    @JvmField
    val lengthField: Charset = UTF_8
}
