package app.db.entity

import app.printer2.Defaults
import java.util.Date

/**
 * Serializable, so any property added later must be serializable too. Most fields are nullable
 * with defaults, so a no-argument instance is valid.
 */
data class InboxEntity(
    var uid: Int? = 0,
    var serverUid: String? = null,
    var imagePath: String? = null,
    var reactionOverlayPath: String? = null,
    var createdDate: Date? = null,
    var expiryDate: Date? = null,
    var lastUpdatedDate: String? = null,
    var messageType: Int? = 1,
    var reactionStatus: Int? = 0,
    val reactionNotificationFlag: Boolean? = false,
    val layoutId: Int? = null,
    val imagePassword: String? = null,
    var isAllLayoutImagesLoaded: Boolean = false,
    var dataServerType: Int = Defaults.dataServerType,
    var reactionCount: Int = 0
) : java.io.Serializable
