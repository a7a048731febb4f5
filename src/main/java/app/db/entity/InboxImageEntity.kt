package app.db.entity

/**
 * inboxId and collageImagePath have no defaults, so callers must pass both, even as null.
 */
data class InboxImageEntity(
    val uid: Int? = null,
    var inboxId: Int?,
    var collageImagePath: String?
)
