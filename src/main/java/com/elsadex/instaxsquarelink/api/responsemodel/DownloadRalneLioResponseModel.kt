package com.elsadex.instaxsquarelink.api.responsemodel

import com.google.gson.annotations.SerializedName

/**
 * The "data" key maps to ralneLioDataModel. Every parameter has a default, so absent keys leave
 * message empty and status at -111.
 */
data class DownloadRalneLioResponseModel(
    @SerializedName("data")
    var ralneLioDataModel: DownloadRalneLioDataModel? = null,
    override var message: String = "",
    override var status: Int = -111
) : ResponseModel()
