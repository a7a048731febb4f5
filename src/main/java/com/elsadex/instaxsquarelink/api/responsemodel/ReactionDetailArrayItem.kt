/*
 * Gson model of one reaction item: optional float coordinates, a flag, and string id, creator and
 * content fields.
 */
package com.elsadex.instaxsquarelink.api.responsemodel

import com.google.gson.annotations.SerializedName

data class ReactionDetailArrayItem(@SerializedName("coordinates")
                                   val coordinates: MutableList<Float>?,
                                   @SerializedName("reactionFromApp")
                                   val reactionFromApp: kotlin.Boolean = false,
                                   @SerializedName("id")
                                   val id: String = "",
                                   @SerializedName("reactionCreatedBy")
                                   val reactionCreatedBy: String = "",
                                   @SerializedName("content")
                                   val content: String = "")
