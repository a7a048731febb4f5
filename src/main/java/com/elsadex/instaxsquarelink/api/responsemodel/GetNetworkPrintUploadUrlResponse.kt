/*
 * Models the reply to a network-print upload-URL request, mapping JSON keys data, message and
 * status onto nullable fields.
 */
package com.elsadex.instaxsquarelink.api.responsemodel

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so callers must null-check each field, including status.
 */
data class GetNetworkPrintUploadUrlResponse(@SerializedName("data")
                                            var data: Data? = null,
                                            @SerializedName("message")
                                            var message: String? = null,
                                            @SerializedName("status")
                                            var status: Int? = null)
