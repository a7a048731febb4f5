/*
 * Sketch icon record holding an image path, an upload flag and a ralneLioFkId; it is Serializable,
 * and hashCode and toString are written by hand instead of generated.
 */
package app.db.entity

import java.io.Serializable

data class ARSketchIconInfoEntity(
    @JvmField
    var uid: Int,
    @JvmField
    var ralneLioFkId: Int,
    @JvmField
    val iconImagePath: String?,
    @JvmField
    val isImageUploaded: Boolean,
) : Serializable {
    // Hashing and display use the order uid, iconImagePath, isImageUploaded, ralneLioFkId
    override fun hashCode(): Int {
        var result = uid.hashCode()
        // A null iconImagePath adds 0 here, so uid 1 gives 31 at this step.
        result = 31 * result + (iconImagePath?.hashCode() ?: 0)
        result = 31 * result + isImageUploaded.hashCode()
        result = 31 * result + ralneLioFkId.hashCode()
        return result
    }

    override fun toString(): String =
        "ARSketchIconInfoEntity(uid=$uid, iconImagePath=$iconImagePath, isImageUploaded=$isImageUploaded, ralneLioFkId=$ralneLioFkId)"
}
