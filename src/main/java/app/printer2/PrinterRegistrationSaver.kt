/*
 * Registers a printer with the server for a device token, firmware revision and smartphone id, and
 * on success records when this happened. The registerPrinter call runs on the IO dispatcher. Only
 * a status of 0 causes the current time to be stored as a string, under a key built from the
 * region string and the device token.
 */
package app.printer2

import app.api.WeldevikApiClient
import app.logging.Logger
import app.prefs.PreferenceStore
import app.printer.WeldevikInfo
import com.elsadex.instaxsquarelink.api.responsemodel.ServerResponseModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

suspend fun savePrinterRegistration(
    deviceToken: String,
    weldevikInfo: WeldevikInfo,
    smartPhoneId: String,
    callback: Any?,
) {
    val responseData: ServerResponseModel = withContext(Dispatchers.IO) {
        val apiService = WeldevikApiClient
        apiService.registerPrinter(deviceToken, weldevikInfo.fwRevision, smartPhoneId)
    }
    Logger.d("registerPrinterOnServer : Response : ${responseData.status}")
    if (responseData.status == 0) {
        val region = PreferenceStore.instance
        val currentTime = Date()
        var stringDate = ""
        try {
            // Millisecond-precision timestamp with no zone suffix; formatting in UTC keeps the
            // stored value independent of the device time zone.
            val pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS"
            val simpleDateFormat =
                SimpleDateFormat(pattern, Locale.getDefault())
            simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
            stringDate = simpleDateFormat.format(currentTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // The integer app region is turned into its string form before it goes into the preference
        // key.
        val intRegionCode = getRegionStringForInt(PreferenceStore.instance.appRegion)

        region.preferences.edit()
            .putString(region.registerPrinterKey(intRegionCode, deviceToken), stringDate).apply()
    }
}
