package com.elsadex.instaxsquarelink.api.requestmodel

import com.google.gson.annotations.SerializedName

/***
 * @param printerId cameraId on the backend
 */
data class GetBrataLixURLsRequestModel(
    @SerializedName("cameraId")  var printerId: String?,
    var arType: Int,
)
