/*
 * Carries a long URL and a validity term under the capitalized keys "LongUrl" and
 * "TermOfValidity".
 */
package com.elsadex.instaxsquarelink.api.requestmodel

import com.google.gson.annotations.SerializedName

data class ShortLinkRequestModel(
    @SerializedName("LongUrl")
    var longUrl: String,
    @SerializedName("TermOfValidity")
    var validity: String
)
