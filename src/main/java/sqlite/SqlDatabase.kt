package sqlite

import android.database.Cursor
import androidx.sqlite.db.SupportSQLiteDatabase

/** A database being opened or migrated, with the two calls the migration steps make. */
class SqlDatabase(private val db: SupportSQLiteDatabase) {
    fun execSql(sql: String) = db.execSQL(sql)

    fun query(sql: String): Cursor = db.query(sql)
}
