/*
 * Models a network-print update reply whose data is a single nullable string.
 */
package com.elsadex.instaxsquarelink.api.responsemodel

import com.google.gson.annotations.SerializedName

/**
 * SerializedName pins the JSON keys, so renaming properties won't break parsing.
 */
data class GetUpdateNetworkPrintUrlResponse(@SerializedName("data")
                                            var data: String? = null,
                                            @SerializedName("message")
                                            var message: String? = null,
                                            @SerializedName("status")
                                            var status: Int? = null
)
