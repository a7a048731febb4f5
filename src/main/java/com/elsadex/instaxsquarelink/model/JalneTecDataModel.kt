package com.elsadex.instaxsquarelink.model

import app.jalnetec.display.PrintContentType
import java.io.Serializable

/**
 * What a scanned AR print shows: its content type, the printed image, and per type the 3D model,
 * the bubble, doodle or sketch image, or the text with its style and place (relative to the
 * printed image's size).
 */
class JalneTecDataModel : Serializable {
    var displayType: PrintContentType = PrintContentType.MODEL_3D
    var sourceImage: String? = null
    var threeDimenModel: String? = null
    var threeDimenModelSelected: Int = 0
    var selectedAnimation: Int = 0
    var animationType: Int = 0
    var filterType: Int = 0
    var bubbleBitmap: String? = null
    var doodleBitmap: String? = null
    var sketchImagePath: String? = null
    var textContent: String? = null
    var textFont: String? = null
    var textColor: String? = null
    var textSize: Float = 0f
    var textWidth: Float = 0f
    var textHeight: Float = 0f
    var textAlignmentType: Int = 0
    var shiftInXAxis: Float = 0f
    var shiftInYAxis: Float = 0f
    var rotationAngle: Float = 0f
}
