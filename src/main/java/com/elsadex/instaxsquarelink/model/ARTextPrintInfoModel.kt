package com.elsadex.instaxsquarelink.model

import java.io.Serializable

/**
 * The text of an AR text print: its content, style, animation and place on the card (relative to
 * the card's size), and the saved image of the text.
 */
class ARTextPrintInfoModel(
    @JvmField val text: String,
    @JvmField val fontName: String,
    @JvmField val fontSize: Float,
    @JvmField val textColor: String,
    @JvmField val animationType: Int,
    @JvmField val relativePosXPercent: Float,
    @JvmField val relativePosYPercent: Float,
    @JvmField val textRectWidthPercent: Float,
    @JvmField val textRectHeightPercent: Float,
    @JvmField val rotation: Float,
    @JvmField val imagePathForSavingInDB: String?,
    @JvmField val textAlignmentType: Int
) : Serializable {
    val textContent: String get() = text
    val alignmentType: Int get() = textAlignmentType
}
