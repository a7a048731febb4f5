package app.db.entity

import java.io.Serializable

/**
 * Both image paths may be null; only uid and ralneLioFkId can be reassigned.
 */
data class ARDoodleInfoEntity(
    @JvmField
    var uid: Int,
    @JvmField
    val animationType: Int,
    @JvmField
    val doodleImageForPreview: String?,
    @JvmField
    val doodleImageForJalneTec: String?,
    @JvmField
    val isImageUploaded: Boolean,
    @JvmField
    val scaleFactor: Float,
    @JvmField
    var ralneLioFkId: Int
) : Serializable
