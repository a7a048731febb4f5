package app.db.entity

import java.io.Serializable

/**
 * password and printerColor must be non-null, unlike the other strings; only uid and
 * imageHistoryFkId are mutable.
 */
data class RalneLioEntity(
    var uid: Int,
    val ralneLioUid: String,
    val expiryDate: String?,
    val shortUrl: String?,
    val password: String,
    val arModelType: Int,
    val isRefImageUploaded: Boolean,
    val printerId: String?,
    val printerColor: String,
    val firmwareVersion: String?,
    val qrCodePosition: Int,
    val qrCodeColor: Int,
    val dataServerType: Int,
    var imageHistoryFkId: Int
): Serializable
