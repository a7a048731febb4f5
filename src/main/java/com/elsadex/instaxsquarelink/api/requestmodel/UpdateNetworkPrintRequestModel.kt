/*
 * Describes the JSON body of a network print update for Gson, each @SerializedName key matching
 * its property name. All thirteen properties are nullable without defaults, so callers must pass
 * every one, null included.
 */
package com.elsadex.instaxsquarelink.api.requestmodel

import com.google.gson.annotations.SerializedName

/**
 * With Gson's default settings, null properties are left out of the output, and both lists become
 * JSON arrays of nested objects.
 */
data class UpdateNetworkPrintRequestModel (

    @SerializedName("applicationVersion") var applicationVersion: String?,
    @SerializedName("baiduUserId") var baiduUserId: String?,
    @SerializedName("cameraColor") var cameraColor: String?,
    @SerializedName("cameraId") var cameraId: String?,
    @SerializedName("channelId") var channelId: String?,
    @SerializedName("firmwareVersion") var firmwareVersion: String?,
    @SerializedName("imageDetailArray") var imageDetailArray:List<ImageDetailArray>?,
    @SerializedName("notificationToken") var notificationToken: String?,
    @SerializedName("osPlatform") var osPlatform: String?,
    @SerializedName("isBorderVisible") var isBorderVisible: Boolean?,
    @SerializedName("password") var password: String?,
    @SerializedName("reactionDetailArray") var reactionDetailArray:List<ReactionDetailArray>?,
    @SerializedName("templateName") var templateName: String?,

)
