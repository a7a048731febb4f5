/*
 * Builds a TemplateItem holding a bearer authorization value and the status of any registration
 * needed to get it. A smartphone id is read from preferences, or generated and saved. The server
 * token is looked up under a key made from server type and app region. registerWithRetry runs on
 * the IO dispatcher only when that lookup finds nothing usable.
 */
package app.printer2

import app.logging.Logger
import app.prefs.PreferenceStore
import app.settings.AppHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun loadAuthToken(
    dataRequestModel: ConnectInfoRequest
): TemplateItem {
    val templateItem = TemplateItem()
    // Stays 0 when a token was already stored, so the caller sees success without a network call.
    var responseStatus = 0

    var smartPhoneId = PreferenceStore.instance.smartPhoneId
    if (smartPhoneId == null) {
        smartPhoneId = AppHelper.getSmartPhoneId()
        PreferenceStore.instance.smartPhoneId = smartPhoneId
    }
    val prefs = PreferenceStore.instance
    val serviceToken = prefs.preferences.getString("${dataRequestModel.serverType}_${prefs.appRegion}_serverToken", null)

    Logger.d("Smartphone id: $smartPhoneId")

    // Registers with the server only when no token is stored yet
    if (serviceToken == null || serviceToken.isBlank()) {
        responseStatus = withContext(Dispatchers.IO) {
            registerWithRetry(smartPhoneId, dataRequestModel)
        }
    }

    val prefs1 = PreferenceStore.instance


    // Read again because registerWithRetry stores a new token under this same key; if nothing was
    // ever stored, authorization stays null.
    val bearerToken =
        prefs1.preferences.getString("${dataRequestModel.serverType}_${prefs1.appRegion}_serverToken", null)
    val token = if (bearerToken != null) "Bearer "
            .plus(bearerToken) else null

    templateItem.status = responseStatus
    templateItem.authorization = token
    return templateItem
}
