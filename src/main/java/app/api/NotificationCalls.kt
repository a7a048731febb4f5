package app.api

import com.elsadex.instaxsquarelink.api.requestmodel.RegisterNotificationRequestModel
import com.elsadex.instaxsquarelink.api.responsemodel.ServerResponseModel

/** Registers the push token in [request] with the server. */
@Suppress("FunctionName", "UNUSED_PARAMETER")
internal suspend fun RegisterNotificationAction(
    client: WeldevikApiClient,
    request: RegisterNotificationRequestModel,
    registrationId: String
): ServerResponseModel = api.ApiClient.notification(request, true)

/** Unregisters the push token in [request]. */
@Suppress("FunctionName", "UNUSED_PARAMETER")
internal suspend fun NotificationRegistrar(
    client: WeldevikApiClient,
    request: RegisterNotificationRequestModel
): ServerResponseModel = api.ApiClient.notification(request, false)

/** Removes a received network print ([uid]) from this smartphone's inbox on the server. */
@Suppress("FunctionName", "UNUSED_PARAMETER")
internal suspend fun FetchPrinterInfoAction(client: WeldevikApiClient, uid: String): ServerResponseModel =
    api.ApiClient.deleteReceivedNetworkPrint(uid)
