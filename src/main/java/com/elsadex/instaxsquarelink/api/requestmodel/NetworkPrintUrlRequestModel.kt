/*
 * Gson request body that carries a phone id, a camera id and how many images the request covers.
 */
package com.elsadex.instaxsquarelink.api.requestmodel

import com.google.gson.annotations.SerializedName

data class NetworkPrintUrlRequestModel(
    @SerializedName("smartphoneId") var smartphoneId: String?,
    @SerializedName("numberOfImages")  var numberOfImages: Int?,
    @SerializedName("cameraId")  var cameraId: String?
)
