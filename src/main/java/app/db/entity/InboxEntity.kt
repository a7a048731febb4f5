/*
 * Holds one inbox item's record as a serializable data class whose properties are exposed as plain
 * Java fields. Most fields can be reassigned after construction, but the reaction notification
 * flag, layout id and image password are read-only.
 */
package app.db.entity

import app.printer2.Defaults
import java.util.Date

/**
 * When no dataServerType is passed, the value in Defaults is read each time an instance is built.
 * Equality and copy() cover every constructor property.
 */
data class InboxEntity(
    @JvmField
    var uid: Int? = 0,
    @JvmField
    var serverUid: String? = null,
    @JvmField
    var imagePath: String? = null,
    @JvmField
    var reactionOverlayPath: String? = null,
    @JvmField
    var createdDate: Date? = null,
    @JvmField
    var expiryDate: Date? = null,
    @JvmField
    var lastUpdatedDate: String? = null,
    @JvmField
    var messageType: Int? = 1,
    @JvmField
    var reactionStatus: Int? = 0,
    @JvmField
    val reactionNotificationFlag: Boolean? = false,
    @JvmField
    val layoutId: Int? = null,
    @JvmField
    val imagePassword: String? = null,
    @JvmField
    var isAllLayoutImagesLoaded: Boolean = false,
    @JvmField
    var dataServerType: Int = Defaults.dataServerType,
    @JvmField
    var reactionCount: Int = 0
) : java.io.Serializable
