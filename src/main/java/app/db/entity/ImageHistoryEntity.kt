package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable
import java.util.Date

@Entity
data class ImageHistoryEntity(
    @PrimaryKey(autoGenerate = true)
    var uid: Int,
    val imagePath: String?,
    val imagePathWithoutQr: String?,
    val printedDate: Date?,
    val appRegion: Int,
    val imageType: Int
) : Serializable
