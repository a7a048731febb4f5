/*
 * Holds a printed image's path plus optional paths without the QR code or 3D LUT.
 */
package com.elsadex.instaxsquarelink.model

class PrintedImageData(
    val printImagePath: String,
    val imagePathWithoutQRCode: String?,
    val is3DLutApplied :Boolean = false,
    val imagePathWithout3DLut: String? = null
)
