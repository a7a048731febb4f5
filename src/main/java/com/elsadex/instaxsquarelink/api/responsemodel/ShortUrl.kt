package com.elsadex.instaxsquarelink.api.responsemodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Pairs a short URL with its long URL, read from capitalised keys; neither has a default.
 */
data class ShortUrl(


        @Expose
        @SerializedName("ShortUrl")
        var shortUrl: String,

        @Expose
        @SerializedName("LongUrl")
        var longUrl: String)
