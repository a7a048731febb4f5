package app.db.entity

import java.io.Serializable

/**
 * Both image paths may be null; only uid and ralneLioFkId can be reassigned.
 */
data class ARDoodleInfoEntity(
    var uid: Int,
    val animationType: Int,
    val doodleImageForPreview: String?,
    val doodleImageForJalneTec: String?,
    val isImageUploaded: Boolean,
    val scaleFactor: Float,
    var ralneLioFkId: Int
) : Serializable
