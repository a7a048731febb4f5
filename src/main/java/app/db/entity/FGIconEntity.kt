/*
 * Room table of icon paths with an extraction time and isWhite flag; Room assigns iconId.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity
data class FgIconEntity(
    @PrimaryKey(autoGenerate = true)
    @JvmField
    val iconId: Int,
    @JvmField
    val iconPath: String?,
    @JvmField
    val extractedAt: Date?,
    @JvmField
    val isWhite: Boolean
)
