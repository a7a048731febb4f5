/*
 * Pairs an image's uid with its upload URL.
 */
package com.elsadex.instaxsquarelink.api.responsemodel

import com.google.gson.annotations.SerializedName

/**
 * No defaults: both arguments are required, though either may be null.
 */
data class ImageUploadUrlAndUid(
    @SerializedName("imageUid")
    var imageUid: String?,
    @SerializedName("imageUploadUrl")
    var imageUploadUrl: String?
)
