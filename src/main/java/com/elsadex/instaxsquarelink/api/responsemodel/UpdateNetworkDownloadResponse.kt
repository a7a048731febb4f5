package com.elsadex.instaxsquarelink.api.responsemodel

import com.google.gson.annotations.SerializedName

/**
 * Reply model with message, integer status and a nullable Boolean data flag defaulting to false.
 */
data class UpdateNetworkDownloadResponse(
        @SerializedName("message") val message: String? = "",
        @SerializedName("status") val status: Int = -111,
        @SerializedName("data") val data: Boolean? = false

)
