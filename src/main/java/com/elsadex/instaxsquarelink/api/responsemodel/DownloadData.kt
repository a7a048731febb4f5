/*
 * Holds one downloaded item as Gson reads it from JSON, with each property bound to the key of the
 * same name: identifiers, upload and update dates, a template name, reaction and collage image
 * URLs, a download count, and nullable lists of reaction and image detail items.
 */
package com.elsadex.instaxsquarelink.api.responsemodel

import com.google.gson.annotations.SerializedName

/**
 * Only the two detail lists lack defaults, so code building this class directly must pass them.
 */
data class DownloadData(
    @SerializedName("uid")
    val uid: String = "",

    @SerializedName("reactionDetailArray")
    val reactionDetailArray: List<ReactionDetailArrayItem>?,

    @SerializedName("productId")
    val productId: String = "",

    @SerializedName("uploadDate")
    val uploadDate: String = "",

    @SerializedName("imageDetailArray")
    val imageDetailArray: List<ImageDetailArrayItem>?,

    @SerializedName("templateName")
    val templateName: String = "",

    @SerializedName("lastUpdatedOn")
    val lastUpdatedOn: String = "",

    @SerializedName("reactionImageUrl")
    val reactionImageUrl: String? = "",

    @SerializedName("collageImageUrl")
    val collageImageUrl: String? = "",

    @SerializedName("downloadCount")
    val downloadCount: Int = 0
)
