package app.db.entity

import java.io.Serializable

/**
 * Only uid and ralneLioFkId can be reassigned after construction; the rest are fixed.
 */
data class ARBubbleInfoEntity(
    var uid: Int,
    val bubbleType: Int,
    val bubbleImagePath: String?,
    val isImageUploaded: Boolean,
    var ralneLioFkId: Int
) : Serializable
