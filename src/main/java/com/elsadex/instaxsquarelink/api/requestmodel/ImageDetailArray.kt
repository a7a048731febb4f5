/*
 * Gson model of one image entry with checksum, uid, uploader and position inside a template.
 */
package com.elsadex.instaxsquarelink.api.requestmodel

import com.google.gson.annotations.SerializedName

/**
 * JSON keys match property names exactly.
 */
data class ImageDetailArray(
    @SerializedName("imageChecksum") var imageChecksum: String?,
    @SerializedName("imageUid") var imageUid: String?,
    @SerializedName("imageUploadedBy") var imageUploadedBy: String?,
    @SerializedName("positionInTemplate") var positionInTemplate: Int?
)
