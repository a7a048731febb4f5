package persistence

import android.database.Cursor
import androidx.room.RoomDatabase
import androidx.room.util.query as roomQuery
import androidx.sqlite.db.SupportSQLiteQuery

/** Runs a query on a Room database and returns its cursor. */
object QueryRunner {
    @JvmStatic
    fun query(db: RoomDatabase, query: SupportSQLiteQuery): Cursor = roomQuery(db, query, false, null)
}
