package app.db.entity

import java.io.Serializable

/**
 * Only uid and ralneLioFkId can be reassigned after construction; the rest are fixed.
 */
data class ARBubbleInfoEntity(
    @JvmField
    var uid: Int,
    @JvmField
    val bubbleType: Int,
    @JvmField
    val bubbleImagePath: String?,
    @JvmField
    val isImageUploaded: Boolean,
    @JvmField
    var ralneLioFkId: Int
) : Serializable
