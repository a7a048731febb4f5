/*
 * Gson model of one reaction with its text content, float coordinates, id, creator and balloon
 * tail direction.
 */
package com.elsadex.instaxsquarelink.api.requestmodel

import com.google.gson.annotations.SerializedName

/**
 * reactionFromApp is a nullable Boolean, so it can be true, false or null.
 */
data class ReactionDetailArray(
    @SerializedName("content") var content: String?,
    @SerializedName("coordinates") var coordinates: List<Float>?,
    @SerializedName("id") var id: String?,
    @SerializedName("reactionCreatedBy") var reactionCreatedBy: String?,
    @SerializedName("reactionFromApp") var reactionFromApp: Boolean?,
    @SerializedName("balloonTailDirection") var balloonTailDirection: Int?
)
