package com.elsadex.instaxsquarelink.model

import app.ar.QrPosition
import app.jalnetec.display.PrintContentType
import java.io.Serializable

/**
 * What an AR print shows when scanned: its content type, the image of the content, where the QR
 * code sits on the card, and the settings of that content type.
 */
class RalneLioDataModel(
    @JvmField val imagePath: String?,
    @JvmField val printType: PrintContentType,
    @JvmField val qrPositionByte: QrPosition?,
    @JvmField val bubbleOffset: Int,
    @JvmField val bubbleType: Int = 0,
    @JvmField val bgFilterId: Int = 0,
    @JvmField val animationType: Int = 0,
    @JvmField val doodleImageForPreview: String? = null,
    @JvmField val textInfo: ARTextPrintInfoModel? = null,
    @JvmField val modelId: Int = 0
) : Serializable {

    constructor(
        imagePath: String?,
        printType: PrintContentType,
        qrPositionByte: QrPosition?,
        bubbleOffset: Int,
        arTextPrintInfoModel: ARTextPrintInfoModel?
    ) : this(imagePath, printType, qrPositionByte, bubbleOffset, textInfo = arTextPrintInfoModel)

    // The print and analytics code reads the fields under these names.
    val arType: PrintContentType get() = printType
    val model3dId: Int get() = modelId
    val bgFilterType: Int get() = bgFilterId
    val doodleAnimationType: Int get() = animationType
    val arTextPrintInfoModel: ARTextPrintInfoModel? get() = textInfo
    val qrImagePosition: QrPosition? get() = qrPositionByte
}
