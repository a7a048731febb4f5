package app.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity
data class FGIconEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    val iconPath: String?,
    val extractedAt: Date?,
    val isWhite: Boolean
)
