/*
 * Links a collage image path to an inbox entry through its inbox id.
 */
package app.db.entity

data class InboxImageEntity(
    @JvmField
    val uid: Int? = null,
    @JvmField
    var inboxId: Int?,
    @JvmField
    var collageImagePath: String?
)
