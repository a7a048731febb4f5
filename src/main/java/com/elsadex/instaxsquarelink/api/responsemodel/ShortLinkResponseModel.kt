/*
 * Gson model of a short-link reply: a code, an optional error message and a list of short URLs
 * under capitalised keys.
 */
package com.elsadex.instaxsquarelink.api.responsemodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ShortLinkResponseModel(

        @Expose
        @SerializedName("Code")
        var code: Int = -1,

        @Expose
        @SerializedName("ErrMsg")
        var errorMessage: String? = null,

        @Expose
        @SerializedName("ShortUrls")
        var shortUrls: ArrayList<ShortUrl>? = null
)
