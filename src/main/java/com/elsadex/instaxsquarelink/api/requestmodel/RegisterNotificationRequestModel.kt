/*
 * Describes the JSON body for registering a device for push notifications, and adds a factory
 * function that maps the push code's argument names onto it. Only pushNotificationToken is
 * renamed, to "token"; the other fields keep their property names.
 */
package com.elsadex.instaxsquarelink.api.requestmodel

import com.google.gson.annotations.SerializedName

/**
 * osPlatform is the only required field. The top-level function below has the same name, so
 * callers can write it like a constructor with deviceType, firebaseToken and baiduChannelId.
 */
data class RegisterNotificationRequestModel(
    var smartphoneId: String? = null,
    var osPlatform: String,
    @SerializedName("token")
    var pushNotificationToken: String? = null,
    var baiduUserId: String? = null,
    var channelId: String? = null
)

/** Builds the request from the push coroutines' names: deviceType is the platform, "android" or "baidu". */
@Suppress("FunctionName")
fun RegisterNotificationRequestModel(
    deviceType: String,
    smartPhoneId: String? = null,
    firebaseToken: String? = null,
    baiduUserId: String? = null,
    baiduChannelId: String? = null
) = RegisterNotificationRequestModel(
    smartphoneId = smartPhoneId,
    osPlatform = deviceType,
    pushNotificationToken = firebaseToken,
    baiduUserId = baiduUserId,
    channelId = baiduChannelId
)
