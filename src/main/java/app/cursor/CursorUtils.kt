package app.cursor

import android.database.Cursor

/** Column lookups that fail loudly when the column is absent. */
object CursorUtils {
    @JvmStatic
    fun getColumnIndexOrThrow(cursor: Cursor, name: String): Int = androidx.room.util.getColumnIndexOrThrow(cursor, name)
}
