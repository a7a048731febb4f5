package dates

import app.jalnetec.util.WeldevikUtils
import java.util.Date

/** Server dates ("yyyy-MM-dd'T'HH:mm:ss.SSS", UTC); a network print expires 30 days after upload. */
object DateUtils {
    /** The expiry date of a print uploaded at [uploadDate], in the same form; "" if unreadable. */
    @JvmStatic
    fun getExpiryDate(uploadDate: String): String = WeldevikUtils.plusThirtyDays(uploadDate)

    @JvmStatic
    fun parseDate(text: String): Date? = WeldevikUtils.parseIsoDate(text)
}
