/*
 * Gson model of a response whose data key maps to downloadData, alongside a message and an integer
 * status.
 */
package com.elsadex.instaxsquarelink.api.responsemodel

import com.google.gson.annotations.SerializedName

data class NetworkFenneRioResponse(@SerializedName("data") val downloadData: DownloadData? = null,
                                        @SerializedName("message") val message: String = "",
                                        @SerializedName("status") val status: Int = -111)
