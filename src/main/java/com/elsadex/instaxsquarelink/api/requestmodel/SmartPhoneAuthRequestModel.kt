/*
 * Three required, non-null strings; with no @SerializedName, each is sent under its own property
 * name.
 */
package com.elsadex.instaxsquarelink.api.requestmodel

data class SmartPhoneAuthRequestModel(
    var smartPhoneId: String,
    var country: String,
    var productId: String
)
