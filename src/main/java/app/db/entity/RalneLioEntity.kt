/*
 * Serializable record with a string ralneLioUid, password, AR model type and printer and QR code
 * settings; only uid and imageHistoryFkId are var, and expiryDate, shortUrl, printerId and
 * firmwareVersion may be null.
 */
package app.db.entity

import java.io.Serializable

data class RalneLioEntity(
    @JvmField
    var uid: Int,
    @JvmField
    val ralneLioUid: String,
    @JvmField
    val expiryDate: String?,
    @JvmField
    val shortUrl: String?,
    @JvmField
    val password: String,
    @JvmField
    val arModelType: Int,
    @JvmField
    val isRefImageUploaded: Boolean,
    @JvmField
    val printerId: String?,
    @JvmField
    val printerColor: String,
    @JvmField
    val firmwareVersion: String?,
    @JvmField
    val qrCodePosition: Int,
    @JvmField
    val qrCodeColor: Int,
    @JvmField
    val dataServerType: Int,
    @JvmField
    var imageHistoryFkId: Int
): Serializable
