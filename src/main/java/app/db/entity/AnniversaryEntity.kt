package app.db.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.io.Serializable
import java.util.Date

@Entity
data class AnniversaryEntity(
    @PrimaryKey(autoGenerate = true)
    var eventId: Int,
    val eventDescription: String?,
    var eventDate: Date?,
    val eventReminderBefore: Int?,
    val repeatType: Int?,
    val eventReminderId: Int?,
    val eventRescheduledDate: Date?,
) : Serializable {
    /**
     * Body properties: Room neither stores nor loads them, and equals, hashCode and copy ignore
     * them.
     */
    @Ignore
    var isNotified: Boolean? = false
    @Ignore
    var eventNote: String = ""
}
