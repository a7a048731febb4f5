package app.db.entity

import java.io.Serializable

/**
 * textContentSavedImagePath is the only nullable field; uid and ralneLioFkId are the only mutable
 * ones.
 */
data class ARTextInfoEntity(
    var uid: Int,
    val textContent: String,
    val fontName: String,
    val fontSize: Float,
    val textColor: String,
    val animationType: Int,
    val relativePosXPercent: Float,
    val relativePosYPercent: Float,
    val textRectWidthPercent: Float,
    val textRectHeightPercent: Float,
    val rotation: Float,
    var ralneLioFkId: Int,
    val textContentSavedImagePath: String?,
    val textAlignmentType: Int
) : Serializable
