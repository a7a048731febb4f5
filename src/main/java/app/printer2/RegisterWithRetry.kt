/*
 * Authenticates the smartphone id with the server. On status 0 it stores the returned token under
 * the server-type and app-region key that loadAuthToken reads. Any exception becomes an error code
 * through WeldevikApiClient.getErrorType.
 */
package app.printer2

import app.api.WeldevikApiClient
import app.prefs.PreferenceStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun registerWithRetry(
    smartPhoneId: String,
    dataRequestModel: ConnectInfoRequest
): Int {

    var responseStatus: Int

    try {
        val apiService = WeldevikApiClient
        val tokenResponse = apiService.authenticateSmartPhone(smartPhoneId)

        val responseData = tokenResponse.body()

        // Falls back to the HTTP code when there is no response body
        responseStatus = responseData?.status ?: tokenResponse.code()

        if (responseStatus == 0) {
            val serverResponseToken = responseData?.responseData

            val prefs = PreferenceStore.instance
            prefs.preferences.edit().putString(
                "${dataRequestModel.serverType}_${prefs.appRegion}_serverToken",
                serverResponseToken
            ).apply()

        }

    } catch (e: Exception) {
        val errorType: Int = WeldevikApiClient.getErrorType(e)

        responseStatus = errorType
    }

    // Only status 1012 is retried, and only when retryEnabled. retryCount lives on the shared
    // request model. Starting from 0, counts 0, 1 and 2 each allow one retry, so there are at most
    // four attempts.
    if (responseStatus == 1012 && dataRequestModel.retryEnabled && dataRequestModel.retryCount <= 2) {
        dataRequestModel.retryCount = dataRequestModel.retryCount + 1
        responseStatus = withContext(Dispatchers.IO) {
            registerWithRetry(smartPhoneId, dataRequestModel)
        }
    }
    return responseStatus
}
