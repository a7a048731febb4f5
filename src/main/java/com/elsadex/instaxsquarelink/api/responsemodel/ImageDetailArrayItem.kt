/*
 * Describes one uploaded image and its slot within a template.
 */
package com.elsadex.instaxsquarelink.api.responsemodel

import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, giving a no-argument constructor; positionInTemplate defaults to
 * 0.
 */
data class ImageDetailArrayItem(
    @SerializedName("imageUploadedBy")
    val imageUploadedBy: String = "",
    @SerializedName("imageUid")
    val imageUid: String = "",
    @SerializedName("imageUrl")
    val imageUrl: String = "",
    @SerializedName("id")
    val id: String = "",
    @SerializedName("positionInTemplate")
    val positionInTemplate: Int = 0
)
