/*
 * Room table of anniversary events; eventId 0 lets Room generate the key, and reminder, repeat and
 * reschedule fields are nullable.
 */
package app.db.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.io.Serializable
import java.util.Date

@Entity
data class AnniversaryEntity(
    @PrimaryKey(autoGenerate = true)
    @JvmField
    var eventId: Int,
    @JvmField
    val eventDescription: String?,
    @JvmField
    var eventDate: Date?,
    @JvmField
    val eventReminderBefore: Int?,
    @JvmField
    val repeatType: Int?,
    @JvmField
    val eventReminderId: Int?,
    @JvmField
    val eventRescheduledDate: Date?,
) : Serializable {
    /**
     * Declared outside the constructor, so Room skips it, and equals, hashCode and copy ignore it.
     */
    @Ignore
    @JvmField
    var isNotified: Boolean? = false
    @Ignore
    @JvmField
    var eventNote: String = ""
}
