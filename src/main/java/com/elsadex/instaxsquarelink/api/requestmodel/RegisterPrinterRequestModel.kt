/*
 * Printer registration body: printerId is sent as "cameraId" and printerColor as "cameraColor",
 * and only firmwareVersion may be null.
 */
package com.elsadex.instaxsquarelink.api.requestmodel

import com.google.gson.annotations.SerializedName

data class RegisterPrinterRequestModel(
    @SerializedName("cameraId")
    var printerId: String,
    var firmwareVersion: String? = null,
    var country: String,
    @SerializedName("cameraColor")
    var printerColor: String,
    var productId: String
)
