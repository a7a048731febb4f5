package com.elsadex.instaxsquarelink.api.responsemodel

import com.google.gson.annotations.SerializedName

/**
 * ResponseModel subtype that also reads the data key as a nullable string responseData.
 */
data class ServerResponseModel(
        override var message: String = "",
        override var status: Int = -111,
        @SerializedName("data") var responseData: String? = null

) : ResponseModel()
