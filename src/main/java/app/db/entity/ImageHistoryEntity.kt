/*
 * Room table of image history rows, each holding two image paths, a printed date and region and
 * type codes; Room fills uid on insert.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable
import java.util.Date

@Entity
data class ImageHistoryEntity(
    @PrimaryKey(autoGenerate = true)
    @JvmField
    var uid: Int,
    @JvmField
    val imagePath: String?,
    @JvmField
    val imagePathWithoutQr: String?,
    @JvmField
    val printedDate: Date?,
    @JvmField
    val appRegion: Int,
    @JvmField
    val imageType: Int
) : Serializable
