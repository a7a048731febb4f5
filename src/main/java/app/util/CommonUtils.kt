package app.util

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteQuery

/** Small shared checks and database helpers. */
object CommonUtils {
    /** [value], or a NullPointerException with [message] when it is null. */
    @JvmStatic
    fun <T> checkNotNull(value: T?, message: String): T = value ?: throw NullPointerException(message)

    /** Runs [query] on [database], outside any cancellation. */
    @JvmStatic
    fun query(database: RoomDatabase, query: SupportSQLiteQuery): Cursor = androidx.room.util.query(database, query, false, null)
}
