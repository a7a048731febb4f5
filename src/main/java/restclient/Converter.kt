package restclient

import java.io.IOException

/** Turns a request value into a RequestBody, or a ResponseBody into a value. */
interface Converter {
    @Throws(IOException::class)
    fun convert(value: Any?): Any?
}
