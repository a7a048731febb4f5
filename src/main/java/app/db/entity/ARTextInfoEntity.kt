package app.db.entity

import java.io.Serializable

/**
 * textContentSavedImagePath is the only nullable field; uid and ralneLioFkId are the only mutable
 * ones.
 */
data class ARTextInfoEntity(
    @JvmField
    var uid: Int,
    @JvmField
    val textContent: String,
    @JvmField
    val fontName: String,
    @JvmField
    val fontSize: Float,
    @JvmField
    val textColor: String,
    @JvmField
    val animationType: Int,
    @JvmField
    val relativePosXPercent: Float,
    @JvmField
    val relativePosYPercent: Float,
    @JvmField
    val textRectWidthPercent: Float,
    @JvmField
    val textRectHeightPercent: Float,
    @JvmField
    val rotation: Float,
    @JvmField
    var ralneLioFkId: Int,
    @JvmField
    val textContentSavedImagePath: String?,
    @JvmField
    val textAlignmentType: Int
) : Serializable
