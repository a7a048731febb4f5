/*
 * Holds the Retrofit setup for the app's web API and rebuilds it on each configure. configure
 * picks a header credential and a base URL from staging or production sets and the app region, and
 * records the locale country and device info. Calls create their API proxies from retrofit at call
 * time, so they follow the latest configure. The companion gives one shared, preconfigured
 * instance.
 */
package app.api

import android.support.v4.media.a_2
import app.jalnetec.display.DownloadType
import app.jalnetec.display.Region
import core.AppContext
import app.json.GsonConverterFactory
import app.logging.Logger2
import app.network.api.UserApi
import app.printer2.Defaults
import app.printer2.PrinterAppCredentials
import app.printer2.PrinterCredentials
import restclient.ApiResult
import restclient.ApiRetrofit
import restclient.RetrofitBuilder
import com.elsadex.instaxsquarelink.api.requestmodel.SmartPhoneAuthRequestModel
import com.elsadex.instaxsquarelink.api.requestmodel.UpdateNetworkPrintRequestModel
import com.elsadex.instaxsquarelink.api.responsemodel.ServerResponseModel
import com.google.gson.Gson
import okhttp3.OkHttpClient
import java.util.Locale
import java.util.Objects
import java.util.concurrent.TimeUnit

internal class WeldevikApiClient {
    /**
     * country, deviceInfo and retrofit are set only by configure, so reading them before it runs
     * throws UninitializedPropertyAccessException.
     */
    lateinit var country: String
    lateinit var deviceInfo: String
    lateinit var retrofit: ApiRetrofit
    /**
     * Starts at the region's default server type and is overwritten by each configure.
     */
    var serverType = Defaults.serverTypeFor(AppContext.preferenceStore().getAppRegion())

    suspend fun authenticateSmartPhone(smartPhoneId: String): ApiResult<ServerResponseModel> {
        val requestModel = SmartPhoneAuthRequestModel(smartPhoneId, country, "bo-17")
        val api = retrofit.create(UserApi::class.java)
        return api.authenticateSmartphone(deviceInfo, requestModel)
    }

    fun configure(serverType: Int, downloadType: DownloadType?) {
        this.serverType = serverType
        // Server type 2 selects the staging environment, anything else production
        val clientSecret = if (downloadType == DownloadType.ACCOUNT_ID) {
            val credentials = if (serverType == 2) {
                PartnerCredentials.STG
            } else {
                PartnerCredentials.PROD
            }
            if (AppContext.preferenceStore().getAppRegion() == Region.CN) {
                credentials.clientSecret
            } else {
                credentials.clientId
            }
        } else {
            val credentials = if (serverType == 2) {
                AppCredentials.STG
            } else {
                AppCredentials.PROD
            }
            if (AppContext.preferenceStore().getAppRegion() == Region.CN) {
                credentials.clientSecret
            } else {
                credentials.clientId
            }
        }
        // The base URL follows the same split: PrinterCredentials for ACCOUNT_ID and
        // PrinterAppCredentials otherwise, with cnUrl in CN and globalUrl elsewhere. For example,
        // serverType 5 with NONE outside CN gives AppCredentials.PROD.clientId and
        // PrinterAppCredentials.PROD.globalUrl.
        val endpoint = if (downloadType == DownloadType.ACCOUNT_ID) {
            val credentials = if (serverType == 2) {
                PrinterCredentials.STG
            } else {
                PrinterCredentials.PROD
            }
            if (AppContext.preferenceStore().getAppRegion() == Region.CN) {
                credentials.cnUrl
            } else {
                credentials.globalUrl
            }
        } else {
            val credentials = if (serverType == 2) {
                PrinterAppCredentials.STG
            } else {
                PrinterAppCredentials.PROD
            }
            if (AppContext.preferenceStore().getAppRegion() == Region.CN) {
                credentials.cnUrl
            } else {
                credentials.globalUrl
            }
        }

            // Country and device info are re-read on every configure, so a locale change takes
            // effect at the next reconfiguration.
            val country = Locale.getDefault().country
            this.country = country
            Logger2.log("Country : $country")
            deviceInfo = a_2.m()
            Logger2.log("Device info : $deviceInfo")
        val builder = RetrofitBuilder()
        builder.baseUrl(endpoint)
        builder.converterFactories.add(GsonConverterFactory(Gson()))
        // Read and connect timeouts are both 90 seconds, and every request passes through
        // HeaderInterceptor with the value chosen above.
        val client = OkHttpClient.Builder()
                .readTimeout(90L, TimeUnit.SECONDS)
                .connectTimeout(90L, TimeUnit.SECONDS)
            .addInterceptor(HeaderInterceptor(clientSecret, 0))
                .build()
        Objects.requireNonNull(client, "client == null")
        builder.client = client
        retrofit = builder.build()
    }

    /**
     * Zero counts as no code and becomes 1017. Any other value passes through, so 401 stays 401.
     */
    fun defaultErrorCode(statusCode: Int): Int = statusCode.takeIf { it != 0 } ?: 1017

    /**
     * Returns true only for 401, and only then clears the token. Other codes leave the preferences
     * untouched.
     */
    fun clearTokenOnUnauthorized(statusCode: Int): Boolean {
        if (statusCode != 401) {
            return false
        }
        Logger2.log("TokenExpired")
        // Drop the stored server token for this server type and region
        val store = AppContext.preferenceStore()
        // putString with null removes the key, and apply saves the change asynchronously without
        // blocking the caller.
        store.preferences.edit()
            .putString("${serverType}_${store.getAppRegion()}_serverToken", null)
            .apply()
        return true
    }

    companion object {
        /**
         * Created and configured with the region's default server type and DownloadType.NONE when
         * the companion is first used. UpdateNetworkDownloadCall reconfigures this same object.
         */
        val instance = WeldevikApiClient().apply {
            configure(
                Defaults.serverTypeFor(AppContext.preferenceStore().getAppRegion()),
                DownloadType.NONE
            )
        }

        suspend fun authenticateSmartPhone(smartPhoneId: String) = instance.authenticateSmartPhone(smartPhoneId)

        /**
         * These three calls and getErrorType go to api.ApiClient, not to the shared instance.
         */
        suspend fun registerPrinter(printerId: String, firmwareVersion: String?, printerColor: String) =
            api.ApiClient.registerPrinter(printerId, firmwareVersion, printerColor)

        suspend fun getNetworkPrintUploadUrl(numberOfImages: Int, printerId: String) =
            api.ApiClient.getNetworkPrintUploadUrl(numberOfImages, printerId)

        suspend fun updateNetworkPrintUrl(uid: String, request: UpdateNetworkPrintRequestModel) =
            api.ApiClient.updateNetworkPrintUrl(uid, request)

        fun getErrorType(e: Throwable): Int = api.ApiClient.errorType(e)
    }
}
