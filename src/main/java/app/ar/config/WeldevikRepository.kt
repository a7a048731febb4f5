package app.ar.config

import android.database.Cursor
import androidx.fragment.app.Y_2
import androidx.room.RoomSQLiteQuery
import app.db.entity.AnniversaryEntity
import app.db.entity.FgIconEntity
import app.db.entity.ImageHistoryEntity
import app.db.entity.InboxEntity
import app.db.entity.PrintHistoryModel
import com.elsadex.instaxsquarelink.db.database.WeldevikDataBase
import storage.DatabaseHolder

/**
 * The app's reads and writes of its database (the one the Application keeps in
 * [DatabaseHolder]).
 */
class WeldevikRepository private constructor() {

    val weldevikDataBase: WeldevikDataBase
        get() = DatabaseHolder.getInstance().database

    private fun <T> query(sql: String, vararg args: Any?, read: (Cursor) -> T): T {
        val query = RoomSQLiteQuery.acquire(sql, args.size)
        args.forEachIndexed { i, arg ->
            when (arg) {
                null -> query.bindNull(i + 1)
                is String -> query.bindString(i + 1, arg)
                is Number -> query.bindLong(i + 1, arg.toLong())
                is Boolean -> query.bindLong(i + 1, if (arg) 1L else 0L)
            }
        }
        val db = weldevikDataBase
        db.assertNotSuspendingTransaction()
        val cursor = db.query(query)
        try {
            return read(cursor)
        } finally {
            cursor.close()
            query.release()
        }
    }

    private fun count(sql: String, vararg args: Any?): Int = query(sql, *args) { if (it.moveToFirst()) it.getInt(0) else 0 }

    private fun execute(sql: String, vararg args: Any?) {
        val db = weldevikDataBase
        db.assertNotSuspendingTransaction()
        val statement = db.compileStatement(sql)
        args.forEachIndexed { i, arg ->
            when (arg) {
                null -> statement.bindNull(i + 1)
                is String -> statement.bindString(i + 1, arg)
                is Number -> statement.bindLong(i + 1, arg.toLong())
                is Boolean -> statement.bindLong(i + 1, if (arg) 1L else 0L)
            }
        }
        db.beginTransaction()
        try {
            statement.executeUpdateDelete()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
            statement.close()
        }
    }

    private fun Cursor.str(name: String): String? = getColumnIndexOrThrow(name).let { if (isNull(it)) null else getString(it) }

    private fun Cursor.int(name: String): Int? = getColumnIndexOrThrow(name).let { if (isNull(it)) null else getInt(it) }

    // ---- Print history ----

    fun insertImageHistory(entity: ImageHistoryEntity): Long = weldevikDataBase.imageHistoryDao().insert(entity)

    /** The latest print history row; null when nothing was printed yet. */
    val historyEntitiesFromDb: PrintHistoryModel?
        get() = query("SELECT * FROM ImageHistory ORDER BY printed_date DESC LIMIT 1") { c ->
            if (!c.moveToFirst()) {
                null
            } else {
                PrintHistoryModel(
                    ImageHistoryEntity(
                        c.int("uid")!!, c.str("image_path"), c.str("image_without_qr_path"),
                        Y_2.o(c.str("printed_date")), c.int("app_region")!!, c.int("image_type")!!,
                    ),
                    null,
                )
            }
        }

    /** Whether an AR print belongs to the print history row [historyUid]. */
    fun hasArData(historyUid: Int): Boolean =
        count("SELECT COUNT(*) FROM RalneLio WHERE image_history_fk_id = ?", historyUid) > 0

    fun setReactionNotificationActive(uid: Int, active: Boolean) =
        execute("UPDATE RalneLio SET is_ref_image_uploaded = ? WHERE uid = ?", active, uid)

    // ---- Sketch icons ----

    fun getFgIcons(): ArrayList<FgIconEntity> = query("SELECT * FROM FgIcons ORDER BY id") { c ->
        val list = ArrayList<FgIconEntity>()
        while (c.moveToNext()) {
            list.add(FgIconEntity(c.int("id")!!, c.str("icon_path"), Y_2.o(c.str("extracted_at")), c.int("is_white") == 1))
        }
        list
    }

    val fgIcons: ArrayList<FgIconEntity>
        @JvmName("fgIconList") get() = getFgIcons()

    fun getFgIconCount(): Int = count("SELECT COUNT(*) FROM FgIcons")

    /** The number of saved sketch icons, as analytics reports it. */
    val databaseInfo: Int
        get() = getFgIconCount()

    // ---- Network print messages ----

    private fun inbox(c: Cursor) = InboxEntity(
        c.int("uid"), c.str("server_uid"), c.str("image_path"), c.str("reaction_overlay_img_path"),
        Y_2.o(c.str("created_date")), Y_2.o(c.str("expiry_date")), c.str("last_updated_date"), c.int("message_type"),
        c.int("reaction_status"), c.int("is_reaction_notification_active")?.let { it == 1 }, c.int("layout_id"),
        c.str("image_password"), c.int("is_all_layout_images_loaded") == 1, c.int("data_server_type")!!,
        c.int("reaction_count")!!,
    )

    fun getAllInboxMessages(): ArrayList<InboxEntity> = query("SELECT * FROM InboxTable ORDER BY created_date DESC") { c ->
        val list = ArrayList<InboxEntity>()
        while (c.moveToNext()) list.add(inbox(c))
        list
    }

    /** The number of messages with news not yet seen (their notification flag is set; opening one clears it). */
    fun getInboxCount(): Int = count("SELECT COUNT(*) FROM InboxTable WHERE is_reaction_notification_active = 1")

    fun getInboxMessageByServerUid(serverUid: String?): InboxEntity? =
        query("SELECT * FROM InboxTable WHERE server_uid = ? LIMIT 1", serverUid) { if (it.moveToFirst()) inbox(it) else null }

    /** The message with server uid [uid] (the preview refresh's message id). */
    fun getInboxMessageByUId(uid: String?): InboxEntity? =
        query("SELECT * FROM InboxTable WHERE server_uid = ? LIMIT 1", uid) { if (it.moveToFirst()) inbox(it) else null }

    /** The id of the notification shown for the message with [serverUid] (its row uid); 0 if unknown. */
    fun getInboxNotificationId(serverUid: String): Int =
        query("SELECT uid FROM InboxTable WHERE server_uid = ? LIMIT 1", serverUid) { if (it.moveToFirst()) it.getInt(0) else 0 }

    /** Marks whether a new reaction to the message with [serverUid] is still to be notified. */
    fun setInboxFlag(serverUid: String, active: Boolean) =
        execute("UPDATE InboxTable SET is_reaction_notification_active =? WHERE server_uid =?", active, serverUid)

    /** Stores the reaction state [isReportedValue] of message row [inboxIdValue]. */
    fun updateAnniversaryFields(inboxIdValue: Int, isReportedValue: Int) =
        execute("UPDATE InboxTable SET reaction_status = ? where uid = ?", isReportedValue, inboxIdValue)

    fun insertInboxMessage(entity: InboxEntity): Long {
        val dao = weldevikDataBase.inboxDao()
        val db = dao.database
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            val id = dao.insertInboxTable.insertAndReturnId(entity)
            db.setTransactionSuccessful()
            return id
        } finally {
            db.endTransaction()
        }
    }

    /** Whether the print with server uid [sourceName] is one this app sent (a stored sent message). */
    fun isSender(sourceName: String?): Boolean =
        count("SELECT COUNT(*) FROM InboxTable WHERE server_uid = ? AND message_type = 0", sourceName) > 0

    // ---- Anniversaries ----

    private fun anniversary(c: Cursor) = AnniversaryEntity(
        c.int("eventId")!!, c.str("event_description"), Y_2.o(c.str("event_date")), c.int("event_remind_before_in_days"),
        c.int("event_repeat_type"), c.int("event_reminder_id"), Y_2.o(c.str("event_rescheduled_date")),
    )

    val allAnniversaries: ArrayList<AnniversaryEntity>
        get() = query("SELECT * FROM AnniversaryTable ORDER BY event_date") { c ->
            val list = ArrayList<AnniversaryEntity>()
            while (c.moveToNext()) list.add(anniversary(c))
            list
        }

    fun getAnniversaryCount(): Int = count("SELECT COUNT(*) FROM AnniversaryTable")

    fun deleteAnniversary(entity: AnniversaryEntity) =
        execute("DELETE FROM AnniversaryTable WHERE eventId = ?", entity.eventId)

    /** The alarm request code of anniversary [eventId] (its reminder id, else the event id). */
    fun getAlarmRequestCode(eventId: Int?): Int =
        query("SELECT event_reminder_id FROM AnniversaryTable WHERE eventId = ?", eventId) {
            if (it.moveToFirst() && !it.isNull(0)) it.getInt(0) else eventId ?: 0
        }

    /** Stores a one-time anniversary that has passed again under the same id, a year later. */
    fun insertAnniversary(entity: AnniversaryEntity) {
        val date = entity.eventDate ?: return
        val next = java.util.Calendar.getInstance().apply {
            time = date
            add(java.util.Calendar.YEAR, 1)
        }.time
        execute("UPDATE AnniversaryTable SET event_date = ? WHERE eventId = ?", Y_2.n(next), entity.eventId)
    }

    companion object {
        @JvmField
        val instance = WeldevikRepository()

        @JvmField
        val logTag: Lazy<WeldevikRepository> = lazyOf(instance)

        /** Dispatcher the repository's queries run on. */
        @JvmField
        val dispatcher: kotlinx.coroutines.CoroutineDispatcher = kotlinx.coroutines.Dispatchers.IO

        @JvmStatic
        fun getInstance(): WeldevikRepository = instance

        @JvmStatic
        fun getPoolInstance(): WeldevikRepository = instance
    }
}
