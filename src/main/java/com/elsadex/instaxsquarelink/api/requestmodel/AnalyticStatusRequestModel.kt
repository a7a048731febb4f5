/*
 * Gson request body that reports a phone's analytics opt-in flag, country and platform together
 * with the last printer id.
 */
package com.elsadex.instaxsquarelink.api.requestmodel

import com.google.gson.annotations.SerializedName

/**
 * Property lastConnectedPrinterId goes into JSON under the key cameraId.
 */
data class AnalyticStatusRequestModel(
    @SerializedName("smartphoneId") var smartphoneId: String?,
    @SerializedName("cameraId")  var lastConnectedPrinterId: String?,
    @SerializedName("analyticsStatus") var analyticsStatus: Boolean?,
    @SerializedName("country") var country: String?,
    @SerializedName("platform") var platform: String?
)
